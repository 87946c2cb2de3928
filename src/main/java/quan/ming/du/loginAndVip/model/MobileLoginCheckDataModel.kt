/*
 * Holds only the phone number nested inside MobileLoginCheckModel.
 */
package quan.ming.du.loginAndVip.model

class MobileLoginCheckDataModel {
    var phone: String = ""
}
