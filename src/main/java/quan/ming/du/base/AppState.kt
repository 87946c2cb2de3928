/*
 * Process-wide flag held in an object; every new process starts with it false.
 */
package quan.ming.du.base

/**
 * vipPending: a payment was reported done and the VIP state has not yet come back.
 */
object AppState {
    @JvmStatic
    var vipPending = false
}
