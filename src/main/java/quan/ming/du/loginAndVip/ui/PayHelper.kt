/*
 * Turns a chosen VIP type into a payment order URL on the server and passes it, with the pay type
 * alipay, straight to the callback on the calling thread. Nothing is sent over the network here.
 */
package quan.ming.du.loginAndVip.ui

import android.app.Activity
import quan.ming.du.R
import quan.ming.du.manager.UserManager
import quan.ming.du.manager.VipTypeMapper
import quan.ming.du.util.ServerConfig
import quan.ming.du.util.VipUtils
import java.net.URLEncoder

/**
 * Builds the order of the retention offer (the offer price of the given VIP type) on the server
 * and hands its URL and pay type on.
 */
object PayHelper {

    private const val PAY_TYPE = "alipay"

    @JvmStatic
    fun pay(activity: Activity, vipType: String, callback: (data: String, paytype: String) -> Unit) {
        // first throws NoSuchElementException when vipType matches no productKey, so callers must
        // pass one of the keys in VipUtils.listVipPriceConfig.
        val goods = VipUtils.listVipPriceConfig.first { it.productKey == vipType }
        val user = UserManager.getInstance().user
        val productName = goods.accName + "-" + activity.getString(R.string.app_name)
        // The order number joins current millis, a random number from 1000 to 9999 and the app_id
        // string with underscores, for example "12345678_4821_" followed by app_id.
        val orderNo = System.currentTimeMillis().toString() + "_" + ((Math.random() * 9 + 1) * 1000).toInt() + "_" + activity.getString(R.string.app_id)
        // For example, 年度会员 sends amount 29.9, its zPrice, and vipType 2 from VipTypeMapper.
        val orderUrl = ServerConfig.baseUrl + "m/orderApi/view?code=" + encode(orderNo) + "&amount=" + encode(goods.zPrice) + "&name=" + encode(productName) + "&remark=" + encode(productName) + "&appid=YOUR_APP_ID&vipType=" + encode(VipTypeMapper.getCode(vipType).toString()) + "&username=" + encode(user.username) + "&userid=" + encode(user.id) + "&type=" + encode(PAY_TYPE)
        callback(orderUrl, PAY_TYPE)
    }

    private fun encode(value: String): String {
        // URLEncoder turns spaces into + and writes the Chinese names as UTF-8 percent escapes.
        return URLEncoder.encode(value, "UTF-8")
    }
}
