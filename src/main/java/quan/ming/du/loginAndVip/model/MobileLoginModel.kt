/*
 * Carries a token, message, mobile number and prefetch-result flag.
 */
package quan.ming.du.loginAndVip.model

class MobileLoginModel {
    var token: String = ""
    var msg: String = ""
    var mobile: String = ""
    var isPrefetchResult: Boolean = false
}
