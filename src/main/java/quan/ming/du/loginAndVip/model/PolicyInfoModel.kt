/*
 * Code and message wrapping a page object; toString lists all three fields.
 */
package quan.ming.du.loginAndVip.model

class PolicyInfoModel {
    var code = 0
    var msg: String = ""
    var obj = PolicyInfoObjModel()
    override fun toString(): String {
        return "PolicyInfoModel(code=$code, msg='$msg', obj=$obj)"
    }
}
