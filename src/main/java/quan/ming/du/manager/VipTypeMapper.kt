/*
 * PayHelper uses this to turn a productKey into the vipType number in the order URL; for example,
 * 永久会员 gives 3.
 */
package quan.ming.du.manager

/**
 * The VIP type code sent with an order; 0 for an unknown type.
 */
object VipTypeMapper {

    @JvmStatic
    fun getCode(vipType: String): Int {
        return when (vipType) {
            "月度会员" -> 1
            "年度会员" -> 2
            "永久会员" -> 3
            else -> 0
        }
    }
}
