// Stand-in for EpMedia (VideoHandle, not served here): a is the obfuscated OnEditorListener, told how an EpEditor job
// goes: onSuccess(), a() (the obfuscated onFailure). onProgress is declared because the app implements it; the stand-in
// reports no progress (the app ignores it).
package VideoHandle;

public interface a {

    void onSuccess();

    void onProgress(float progress);

    void a();
}
