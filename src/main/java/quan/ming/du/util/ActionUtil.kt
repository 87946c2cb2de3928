/*
 * Posts a single form request and hands only the numeric answer code to the callback; the caller
 * decides what each code means.
 */
package quan.ming.du.util

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import quan.ming.du.loginAndVip.model.VipActivityModel
import rxhttp.wrapper.param.RxHttp

/**
 * Asks the server for the running VIP activity and hands back the answer code on the main
 * thread: 200 when an activity runs, the server's code otherwise, -1 when the request fails.
 */
object ActionUtil {

    @JvmStatic
    fun request(callback: (code: Int) -> Unit) {
        val params = RxHttp.postForm("api/action")
        params.add("key", "YOUR_APP_KEY")
        // Failures, including a network error or an answer that cannot be parsed, go to the error
        // branch and become -1, so a failed request still reaches the callback.
        params.asClass(VipActivityModel::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ callback(it.code) }, { callback(-1) })
    }
}
