package quan.ming.du.ad

/**
 * Ad settings.
 */
object AdConfig {

    /**
     * Whether the policy page adds the notice on personalised ads. Ads are not rebuilt and there is
     * no personalised-ad setting in 我的 for the notice to point to, so it stays off.
     */
    @JvmStatic
    fun opNoticeState(): Boolean = false
}
