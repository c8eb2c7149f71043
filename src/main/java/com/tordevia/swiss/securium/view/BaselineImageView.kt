/*
 * Image view whose baseline is read from a styled dimension attribute, so it can line up with text
 * in baseline-aligned layouts; without attributes the default baseline stays.
 */
package com.tordevia.swiss.securium.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.tordevia.swiss.securium.R

class BaselineImageView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {

  init {
    if(attrs != null) {
      val array = context.obtainStyledAttributes(attrs, R.styleable.BaselineImageView)
      baseline = array.getDimension(0, 0.0f).toInt()
      array.recycle()
    }
  }

  constructor(context: Context) : this(context, null)
}
