/*
 * One shared uploader with one OkHttp client. upload() builds a multipart request with the file in
 * the form field "file", sends it asynchronously, and moves every outcome to the main thread
 * through a Handler before calling the UploadCallback. OkHttp calls either onFailure or
 * onResponse, and a bad answer also ends in onFailure, so each upload gets exactly one of the two
 * callbacks.
 */
package quan.ming.du.util.oss

import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response
import org.json.JSONObject
import quan.ming.du.base.ResponseInterceptor
import quan.ming.du.util.ServerConfig

/**
 * Uploads a file to the server (multipart POST to api/upload) and hands the URL the server answers
 * to the callback on the main thread. The answer is a signed API answer, checked by
 * ResponseInterceptor, whose obj holds the url.
 */
class OssUploader private constructor() {

    companion object {
        private val instance = OssUploader()

        @JvmStatic
        fun getInstance(): OssUploader = instance
    }

    /**
     * The interceptor sits on the shared client, so every upload answer passes through
     * ResponseInterceptor before onResponse parses it.
     */
    private val client = OkHttpClient.Builder().addInterceptor(ResponseInterceptor()).build()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun upload(path: String, callback: UploadCallback) {
        val file = File(path)
        val body = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("file", file.name, file.asRequestBody("application/octet-stream".toMediaType()))
            .build()
        val request = Request.Builder().url(ServerConfig.baseUrl + "api/upload").post(body).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                // OkHttp calls back on its own thread, and the post moves the callback to the main
                // thread so it can touch views.
                mainHandler.post { callback.onFailure() }
            }

            override fun onResponse(call: Call, response: Response) {
                val url = response.use {
                    try {
                        // A missing body, unparseable JSON, or a missing obj or url all fall into
                        // the catch and give null.
                        val root = JSONObject(it.body!!.string())
                        // Only code 200 counts. optInt gives 0 when code is absent, so such
                        // answers fail too.
                        if (root.optInt("code") == 200) root.getJSONObject("obj").getString("url") else null
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }
                mainHandler.post {
                    // An empty url string is treated the same as a failure.
                    if (url.isNullOrEmpty()) callback.onFailure() else callback.onSuccess(url)
                }
            }
        })
    }
}
