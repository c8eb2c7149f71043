/*
 * Turns a seek bar into four security levels, persists the chosen level through SettingsHolder and
 * restyles the whole item for it. The level lives in one companion field, so every instance and
 * the static accessors share it. On bind, applyLevelToView(null) loads the stored level, posts a
 * thumb snap and installs a listener. Dragging maps progress to a level and restyles the item;
 * releasing reports the level through Marker.mark and snaps the thumb. Thumb and label changes are
 * posted to a Handler so that they run after the current message.
 */
package com.tordevia.swiss.securium.preference

import android.content.Context
import android.graphics.PorterDuff
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceViewHolder
import androidx.preference.SeekBarPreference
import d.a.a.a.s0.LocaleHelper
import app.ui.background.Marker
import app.settings2.SettingsHolder
import com.tordevia.swiss.securium.R
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

class SecurityLevelPreference : SeekBarPreference {
    /**
     * Set to the shared level when a drag begins; it only ever gets Int values, so the non-null
     * assertion in getLevelAtTouchStart holds.
     */
    private var levelAtTouchStart: Int? = 1
    /**
     * Last holder given to onBindViewHolder; requestSeekBarFocus, setSeekBarEnabled and
     * setSecurityLevel do nothing while it is null.
     */
    private var holder: PreferenceViewHolder? = null
    /**
     * Gets setToolbarColor on every restyle and mark(level) when a drag ends; both calls are
     * skipped while it is null.
     */
    private var securityLevelCallback: Marker? = null

    fun requestSeekBarFocus() {
        holder?.let { (it.findViewById(R.id.seekbar) as SeekBar).requestFocus() }
    }

    fun getSecurityLevel(): Int {
        return securityLevel
    }

    fun getLevelAtTouchStart(): Int {
        return levelAtTouchStart!!
    }

    fun setSecurityLevelCallback(securityLevelChangedCallback: Marker) {
        securityLevelCallback = securityLevelChangedCallback
    }

    /**
     * Puts the thumb at a fixed position: 24, 48 and 72 for levels 1 to 3, and max for any other
     * value. These equal level * max / 4 only when max is 96. A null seek bar makes this a no-op.
     */
    fun snapProgressToLevel(seekBar: SeekBar?) {
        when (securityLevel) {
            1 -> {
                seekBar?.progress = 24
            }
            2 -> {
                seekBar?.progress = 48
            }
            3 -> {
                seekBar?.progress = 72
            }
            else -> {
                seekBar?.progress = seekBar?.max ?: 0
            }
        }
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(
        context,
        attrs
    )

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
    }

    fun setSeekBarEnabled(enabled: Boolean) {
        holder?.let {
            (it.findViewById(R.id.seekbar) as SeekBar).isEnabled = enabled
        }
    }

    /**
     * Writes the shared level and persists it, but does not restyle the item; only the thumb is
     * moved.
     */
    fun setSecurityLevel(level: Int) {
        securityLevel = level
        SettingsHolder.sharedInstance().setIntSetting(securityLevel)

        if (holder != null) {
            Handler().post(object : Runnable {
                override fun run() {
                    val seekBar = holder!!.findViewById(R.id.seekbar) as SeekBar
                    val knob: Int = seekBar.max / 4

                    // The thumb goes to level quarters of max, with a floor of one quarter: with
                    // max 100 the knob is 25, so level 3 gives 75 and level 0 is raised to 25.
                    var progressValue = securityLevel * knob
                    progressValue = Math.max( progressValue, seekBar.max / 4)

                    seekBar.progress = progressValue
                }
            })
        }
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder?) {
        // Runs with null before the listener is attached, so the shared level and the view first
        // match the stored setting.
        applyLevelToView(null, holder!!)
        this.holder = holder
        super.onBindViewHolder(holder)
        val seekBar = holder.findViewById(R.id.seekbar) as SeekBar

        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Maps progress to a level by quarters of max, rounding up and clamping to 1..4.
                // With max 96 the knob is 24: progress 10 gives 0, then 1; progress 30 gives
                // ceil(1.25) = 2; progress 96 gives 4.
                var progressValue: Int = progress / (max / 4)
                progressValue = if (progressValue == 0) {
                    1
                } else {
                    ceil(progress.toDouble() / (max / 4)).toInt()
                }

                // The shared level follows the drag but is not persisted here; onStopTrackingTouch
                // only reports it through mark.
                securityLevel = min(progressValue, 4)
                applyLevelToView(securityLevel, holder)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                levelAtTouchStart = securityLevel
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (securityLevelCallback != null) {
                     securityLevelCallback!!.mark(securityLevel);
                }
                snapProgressToLevel(seekBar)
            }

        })
    }

    /**
     * A null level reloads the stored setting and posts a thumb snap; a given level is taken as it
     * is. Either way it becomes the shared level, and the item is restyled from it.
     */
    fun applyLevelToView(level: Int?, holder: PreferenceViewHolder) {
        var securityLevelBg: Int
        val securityLevelMessageId: TextView = holder.itemView.findViewById(R.id.securium_title)!!
        val securityLevelTextLine1: TextView = holder.itemView.findViewById(R.id.text_line1)!!
        val securityLevelTextLine2: TextView = holder.itemView.findViewById(R.id.text_line2)!!
        val securityLevelImage: ImageView = holder.itemView.findViewById(R.id.image)!!
        val securityLevelNameTextView: TextView = holder.itemView.findViewById(R.id.level_name)!!
        val seekBar = holder.findViewById(R.id.seekbar) as SeekBar

        if (level == null) {
            securityLevel = SettingsHolder.sharedInstance().intSetting

            Handler().post(SnapProgress(seekBar))
        } else {
            securityLevel = level
        }

        // Levels 1 to 3 use green, yellow and orange and hide the warning lines and the image. Any
        // other value, out-of-range ones included, gets the red style with the warning text and
        // the image.
        when (securityLevel) {
            1 -> {
                securityLevelBg = ContextCompat.getColor(context, R.color.colorSecurityGreen)
                securityLevelMessageId.text = LocaleHelper.resources.getString(R.string.securium_1)
                securityLevelTextLine1.visibility = View.GONE
                securityLevelTextLine1.text = ""
                securityLevelTextLine2.visibility = View.GONE
                securityLevelTextLine2.text = ""
                securityLevelImage.visibility = View.GONE
                securityLevelNameTextView.text = LocaleHelper.resources.getString(R.string.security_1)
            }
            2 -> {
                securityLevelBg = ContextCompat.getColor(context, R.color.colorSecurityYellow)
                securityLevelMessageId.text = LocaleHelper.resources.getString(R.string.securium_2)
                securityLevelTextLine1.visibility = View.GONE
                securityLevelTextLine1.text = ""
                securityLevelTextLine2.visibility = View.GONE
                securityLevelTextLine2.text = ""
                securityLevelImage.visibility = View.GONE
                securityLevelNameTextView.text = LocaleHelper.resources.getString(R.string.security_2)
            }
            3 -> {
                securityLevelBg = ContextCompat.getColor(context, R.color.colorSecurityOrange)
                securityLevelMessageId.text = LocaleHelper.resources.getString(R.string.securium_3)
                securityLevelTextLine1.visibility = View.GONE
                securityLevelTextLine1.text = ""
                securityLevelTextLine2.visibility = View.GONE
                securityLevelTextLine2.text = ""
                securityLevelImage.visibility = View.GONE
                securityLevelNameTextView.text = LocaleHelper.resources.getString(R.string.security_3)
            }
            else -> {
                securityLevelBg = ContextCompat.getColor(context, R.color.colorSecurityRed)
                securityLevelMessageId.text = LocaleHelper.resources.getString(R.string.securium_4)
                securityLevelTextLine1.visibility = View.VISIBLE
                securityLevelTextLine1.text = LocaleHelper.resources.getString(R.string.warning)
                securityLevelTextLine2.visibility = View.VISIBLE
                securityLevelTextLine2.text = LocaleHelper.resources.getString(R.string.t_encrypted)
                securityLevelImage.visibility = View.VISIBLE
                securityLevelNameTextView.text = LocaleHelper.resources.getString(R.string.security_4)
            }
        }

        holder.itemView.findViewById<SeekBar>(R.id.seekbar)!!.progressDrawable.setColorFilter(
                ContextCompat.getColor(context, R.color.colorWhite),
                PorterDuff.Mode.SRC_IN
        )
        holder.itemView.findViewById<SeekBar>(R.id.seekbar)!!.thumb.setColorFilter(
                ContextCompat.getColor(context, R.color.colorWhite),
            PorterDuff.Mode.SRC_IN)
        holder.itemView.setBackgroundColor(securityLevelBg)
        if (securityLevelCallback != null)
            securityLevelCallback!!.setToolbarColor(securityLevelBg)

        //init position
        Handler().post( object : Runnable {
            override fun run() {
                if (context != null) {
                    val currentSecurityLevelNameTextView: TextView =
                        holder.itemView.findViewById(R.id.level_name)!!
                    val currentSeekBar: SeekBar = holder.itemView.findViewById(R.id.seekbar)!!

                    // Places the label at the thumb's x, then pulls it left if its estimated right
                    // edge passes the parent's width. Example: width 500 with paddings of 20 gives
                    // a bar of 460, and progress 72 of 96 gives a thumb at 365. A 100 px label
                    // then ends at 490, so in a 480 px parent it moves left 10, to 355.
                    val barWidth =
                        currentSeekBar.width - currentSeekBar.paddingLeft - currentSeekBar.paddingRight
                    val thumbPosX =
                        currentSeekBar.paddingLeft + barWidth * currentSeekBar.progress / currentSeekBar.max
                    var x = thumbPosX.toFloat()

                    val right = thumbPosX + TEXTVIEW_PADDING_INCLUDING_THUMB_WIDTH  * currentSecurityLevelNameTextView.measuredWidth
                    val rightOverflow = right - (holder.itemView.parent as View).measuredWidth

                    if (rightOverflow > 0) {
                        x -= rightOverflow.toFloat()
                    }

                    currentSecurityLevelNameTextView.x = x
                }
            }
        })

    }

    /**
     * Uses the same formula as setSecurityLevel but reads the shared level when it runs, not when
     * it is posted.
     */
    class SnapProgress(private val seekBar: SeekBar) : Runnable {
        override fun run() {
            val knob: Int = seekBar.max / 4

            var progressValue : Int = getLevel() * knob
            progressValue = max( progressValue, seekBar.max / 4)

            seekBar.progress = progressValue
        }
    }

    companion object {
        /**
         * Multiplier on the label's measured width, used to estimate how far its right edge
         * reaches past the thumb.
         */
        private const val TEXTVIEW_PADDING_INCLUDING_THUMB_WIDTH = 1.25f
        private var securityLevel: Int = 1
        fun getLevel(): Int {
            return securityLevel
        }
        /**
         * Changes only the shared field; unlike setSecurityLevel, it neither persists the level
         * nor moves any seek bar.
         */
        fun setLevel(level: Int) {
            securityLevel = level
        }
        /** As setLevel. */
        fun applyLevel(level: Int) {
            setLevel(level)
        }
    }
}
