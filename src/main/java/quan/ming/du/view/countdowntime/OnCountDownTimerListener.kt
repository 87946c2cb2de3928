/*
 * Called once for each countdown that runs out; cancelling never calls it.
 */
package quan.ming.du.view.countdowntime

/**
 * Told when a CountDownTimerView reaches zero.
 */
interface OnCountDownTimerListener {
    fun onFinish()
}
