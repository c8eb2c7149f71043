/*
 * Dialog preference that carries a URL read from its XML attributes and exposed through getUrl.
 */
package com.tordevia.swiss.securium.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import com.tordevia.swiss.securium.R;

/**
 * url preference
 */
public class UrlPreference extends DialogPreference
{
	public String url;
	
	public UrlPreference(Context context) {
		// Built without attributes, url stays null.
		super(context);
	}

	public UrlPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		readAttributes(attrs, 0);
	}

	public UrlPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		readAttributes(attrs, defStyle);
	}
	
	public String getUrl() {
		return url;
	}

	// attr
	
	public final void readAttributes(AttributeSet attrs, int defStyle) {
		Context context = getContext();
		int[] styleableId = R.styleable.UrlPreference;
		TypedArray a = context.obtainStyledAttributes(attrs, styleableId, defStyle, 0);
		// Index 0 is the first attribute in the UrlPreference styleable; the result is null when
		// the XML sets none.
		url = a.getString(0);
		// recycle hands the TypedArray back for reuse, so it must come after the read.
		a.recycle();
	}
}
