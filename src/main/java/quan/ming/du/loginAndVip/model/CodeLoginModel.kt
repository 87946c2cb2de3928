/*
 * Plain holder for a code, message, description and string payload.
 */
package quan.ming.du.loginAndVip.model

class CodeLoginModel {
    var code = 0
    var msg: String = ""
    var desc: String = ""
    var obj: String = ""
}
