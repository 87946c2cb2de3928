/*
 * Coupon record saved through LitePal, in which JSON "tableId" fills the local key id and JSON
 * "id" fills couponId. downTimeMills converts cDown minutes to milliseconds, so 5 gives 300,000.
 */
package quan.ming.du.loginAndVip.model

import com.google.gson.annotations.SerializedName
import org.litepal.crud.LitePalSupport
import quan.ming.du.vip.VipLabelUtil

class CouponModel : LitePalSupport() {

    @SerializedName("tableId")
    var id: Long = 0//主键

    @SerializedName("id")
    var couponId: Long = 0//此会员实际在服务器的id

    var vipType: String = ""//会员级别

    var vipTimes: String? = null//会员时长

    var price: String = ""//会员优惠价

    var retContent: String = ""

    var retUrl: String = ""

    var couponStartTime: Long = 0

    var notifiType: Int = 0
    var cDown: Long = 0 //时间间隔——分
    val downTimeMills: Long //时间间隔——毫秒
        get() = cDown * 60 * 1000

    val vipValueByValue: String
        get() = VipLabelUtil.getVipLableByValue(vipType)
}
