/*
 * Holds one nullable image URL, which stays null until assigned.
 */
package quan.ming.du.loginAndVip.model

class VipCardConfigObjModel {
    var imageUrl: String? = null
}
