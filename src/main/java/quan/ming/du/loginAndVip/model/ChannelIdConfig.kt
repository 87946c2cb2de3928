/*
 * Reads the channel name from the umeng_ch string resource and looks it up in a fixed table to
 * return its integer id. It returns null when the name is not listed, and matching is exact and
 * case-sensitive.
 */
package quan.ming.du.loginAndVip.model

import quan.ming.du.App
import quan.ming.du.R

object ChannelIdConfig {

    private val  values = hashMapOf(
        "huawei" to 8,
        "vivo" to 9,
        "xiaomi" to 11,
        "oppo" to 12,
        "tecent" to 13,
        "wandoujia" to 14,//豌豆荚
        "three" to 15,
        "baidu" to 16,
        "meizu" to 17,
        "honor" to 21//荣耀
    )

    @JvmStatic
    fun getValue(): Int? {
        val channel = App.getInstance().getString(R.string.umeng_ch)
        return values.get(channel)
    }
}
