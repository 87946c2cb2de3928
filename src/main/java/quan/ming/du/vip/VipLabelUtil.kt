/*
 * Maps three known type codes to fixed Chinese labels by exact string match, and passes anything
 * else through unchanged.
 */
package quan.ming.du.vip

/**
 * Label of a VIP type code (the codes of manager.VipTypeMapper); an unknown value is shown as it is.
 */
object VipLabelUtil {

    @JvmStatic
    fun getVipLableByValue(value: String): String {
        return when (value) {
            "1" -> "月度会员"
            "2" -> "年度会员"
            "3" -> "永久会员"
            else -> value
        }
    }
}
