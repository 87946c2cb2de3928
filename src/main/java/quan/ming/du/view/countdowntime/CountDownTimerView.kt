/*
 * Counts down through an Android CountDownTimer kept in a field. setDownTime sets the start value
 * and shows it, startDownTimer runs from that value, and every tick rewrites the text.
 * cancelDownTimer stops the countdown without a finish call; otherwise the timer runs on until its
 * end.
 */
package quan.ming.du.view.countdowntime

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.widget.TextView
import java.util.Locale

/**
 * A TextView showing the time left as hh:mm:ss, updated every second.
 */
class CountDownTimerView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {

    /**
     * In milliseconds. It stays 0 until set, and the timer then finishes straight away.
     */
    private var downTime = 0L
    private var timer: CountDownTimer? = null
    private var listener: OnCountDownTimerListener? = null

    /**
     * Time to count down from, in milliseconds.
     */
    fun setDownTime(millis: Long) {
        downTime = millis
        showTime(millis)
    }

    fun setDownTimerListener(listener: OnCountDownTimerListener?) {
        this.listener = listener
    }

    /**
     * Any running countdown is cancelled first, so two timers never write the text at once. A
     * restart always begins from downTime, not from where the text stopped.
     */
    fun startDownTimer() {
        cancelDownTimer()
        timer = object : CountDownTimer(downTime, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                showTime(millisUntilFinished)
            }

            override fun onFinish() {
                // Writes 00:00:00 itself, because the ticks can stop short of zero.
                showTime(0)
                listener?.onFinish()
            }
        }.start()
    }

    fun cancelDownTimer() {
        timer?.cancel()
        timer = null
    }

    private fun showTime(millis: Long) {
        val seconds = millis / 1000
        // Whole seconds, rounded down. 3,725,900 ms is 3725 s, shown as 01:02:05; hours are not
        // capped at 24.
        text = String.format(Locale.getDefault(), "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
    }
}
