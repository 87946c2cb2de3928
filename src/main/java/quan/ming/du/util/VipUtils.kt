/*
 * Read-only price table shared by the VIP screens. PayHelper finds an option by productKey and
 * puts its zPrice in the order, for example 29.9 for 年度会员.
 */
package quan.ming.du.util

import quan.ming.du.loginAndVip.model.VipGoodsModel

/**
 * The fixed VIP price list; the first option is the one selected when the VIP center opens.
 */
object VipUtils {

    @JvmField
    val listVipPriceConfig: List<VipGoodsModel> = listOf(
        VipGoodsModel("永久会员", "永久会员", "59.9", "199", "推荐", "49.9", "限时特惠"),
        VipGoodsModel("年度会员", "年度会员", "39.9", "99", "", "29.9", ""),
        VipGoodsModel("月度会员", "月度会员", "19.9", "39.9", "", "15.9", "")
    )
}
