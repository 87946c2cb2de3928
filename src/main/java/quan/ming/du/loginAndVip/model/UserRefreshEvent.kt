/*
 * Memberless class like UserEvent, whose instances hold no data at all.
 */
package quan.ming.du.loginAndVip.model

class UserRefreshEvent
