/*
 * Code and message with a phone payload that starts non-null and empty.
 */
package quan.ming.du.loginAndVip.model

class MobileLoginCheckModel {
    var code: Int = 0
    var msg:String= ""
    var data:MobileLoginCheckDataModel = MobileLoginCheckDataModel()
}
