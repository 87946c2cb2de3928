// Stand-in for EpMedia (VideoHandle, not served here): OnEditorListener, told how an EpEditor job goes:
// onSuccess() or onFailure(). onProgress is declared because the app implements it; the stand-in
// reports no progress (the app ignores it).
package VideoHandle;

public interface OnEditorListener {

    void onSuccess();

    void onProgress(float progress);

    void onFailure();
}
