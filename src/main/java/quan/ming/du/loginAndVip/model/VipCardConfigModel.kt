/*
 * Code and message wrapping a card config that starts non-null.
 */
package quan.ming.du.loginAndVip.model

class VipCardConfigModel {
    var code:Int = 0
    var msg:String = ""
    var obj:VipCardConfigObjModel = VipCardConfigObjModel()
}
