/*
 * Holds two string constants, "PayType" and "OrderUrl", under fixed names.
 */
package quan.ming.du.entity

object Params {
    const val payType = "PayType"
    const val orderUrl = "OrderUrl"
}
