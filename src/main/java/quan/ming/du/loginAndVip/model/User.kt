package quan.ming.du.loginAndVip.model

/**
 * The signed-in user, kept by UserManager. loginType is "1" to "6" (see KfChatHelper); vip is true
 * only for a user whose membership is open.
 */
class User(
    var id: String = "",
    var username: String = "",
    var nickName: String = "",
    var loginType: String = "",
    var vip: Boolean = false
)
