/*
 * Receives an upload's outcome: the resulting URL on success, nothing on failure.
 */
package quan.ming.du.util.oss

interface UploadCallback {
    fun onSuccess(url: String)
    fun onFailure()
}
