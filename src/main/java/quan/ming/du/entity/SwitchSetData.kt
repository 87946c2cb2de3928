/*
 * Holds a payReferer string and an if_need_vip flag, defaulting to "" and false.
 */
package quan.ming.du.entity

class SwitchSetData {
    var payReferer: String = ""
    var if_need_vip: Boolean = false
}
