/*
 * Builds a colour-picker dialog in code, without a layout file. Call setColor and
 * setOnColorListener, chained, before the fragment is shown, because onCreateDialog reads mColor
 * once to place the bars and colour the swatch. Each bar move rewrites one byte of mColor in
 * place. So mColor always holds the colour on screen, and the positive button hands that value on.
 */
package quan.ming.du.view

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.fragment.app.DialogFragment

/**
 * Picks a colour with one seek bar per channel (red, green, blue, and alpha when [showAlpha]) under a
 * swatch of the colour so far. "确定" reports the colour to the listener; "取消" reports nothing.
 */
class ColorPickerDialog(private val showAlpha: Boolean = false) : DialogFragment() {

    /**
     * The colour being edited and finally reported; black until setColor is called.
     */
    private var mColor: Int = Color.BLACK
    private var mListener: ((Int) -> Unit)? = null

    /**
     * Returns this so the call can be chained with setOnColorListener before the dialog is shown.
     */
    fun setColor(color: Int): ColorPickerDialog {
        mColor = color
        return this
    }

    fun setOnColorListener(listener: (Int) -> Unit): ColorPickerDialog {
        mListener = listener
        return this
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        // 16 dp in pixels, used for the padding; three of them (48 dp) make the swatch height.
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, 0)
        }
        val swatch = View(context).apply { setBackgroundColor(mColor) }
        root.addView(swatch, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, padding * 3))
        // Each channel is 8 bits of the colour: label and the bit shift of its byte.
        val channels = mutableListOf("R" to 16, "G" to 8, "B" to 0)
        if (showAlpha) {
            // Alpha goes in at index 0, so the bars read A, R, G, B, the same order as the bytes
            // of the int from the top down.
            channels.add(0, "A" to 24)
        }
        for ((label, shift) in channels) {
            root.addView(TextView(context).apply { text = label })
            root.addView(SeekBar(context).apply {
                max = 255
                // Reads this channel's byte. For 0xFF336699 with shift 8, ushr gives 0xFF3366, and
                // masking leaves 0x66, which is progress 102.
                progress = (mColor ushr shift) and 0xFF
                setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(seekBar: SeekBar?, value: Int, fromUser: Boolean) {
                        // Clears the channel's byte and ORs in the new value. With shift 8 the
                        // mask is ~0x0000FF00, so 0xFF336699 with value 0x10 becomes 0xFF331099.
                        // The swatch follows at once.
                        mColor = (mColor and (0xFF shl shift).inv()) or (value shl shift)
                        swatch.setBackgroundColor(mColor)
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    }

                    override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    }
                })
            })
        }
        // Cancel has a null listener, so it only closes the dialog. mColor still keeps the bar
        // edits, and a dialog rebuilt from this same instance starts from them.
        return AlertDialog.Builder(context)
            .setTitle("选择颜色")
            .setView(root)
            .setPositiveButton("确定") { _, _ -> mListener?.invoke(mColor) }
            .setNegativeButton("取消", null)
            .create()
    }
}
