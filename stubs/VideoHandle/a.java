// Stand-in for EpMedia (VideoHandle, not served here): a is the obfuscated OnEditorListener, told how an EpEditor job
// goes: onProgress(fraction 0..1), onSuccess(), a() (the obfuscated onFailure).
package VideoHandle;

public interface a {

    void onSuccess();

    void onProgress(float progress);

    void a();
}
