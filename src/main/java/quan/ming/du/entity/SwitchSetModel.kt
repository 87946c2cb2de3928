/*
 * Wraps a code, a message and a SwitchSetData payload, each with a non-null default.
 */
package quan.ming.du.entity

class SwitchSetModel {
    /**
     * code : 0
     * msg : 成功
     */

    var code: Int = 0
    var msg: String = ""
    var data: SwitchSetData = SwitchSetData()
}
