/*
 * Code and message with an optional config and coupon list, the list settable only inside this
 * class.
 */
package quan.ming.du.loginAndVip.model

class VipActivityModel {
    var code: Int = 0
    var msg: String = ""
    var obj: ActivityConfigModel? = null
    var couponList: List<CouponModel>? = null
        private set
}
