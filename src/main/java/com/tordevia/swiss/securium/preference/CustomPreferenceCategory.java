/*
 * Category header that, each time its row is bound, sets a bottom margin on the title view and
 * allows a divider to be drawn above the header.
 */
package com.tordevia.swiss.securium.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;

import m.a0.l_2;

public class CustomPreferenceCategory extends PreferenceCategory {
	public CustomPreferenceCategory(@NonNull Context context) {
		super(context);
	}

	public CustomPreferenceCategory(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomPreferenceCategory(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void onBindViewHolder(PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);

		View view = holder.findViewById(android.R.id.title);
		Context context = getContext();
		// A row without a title view only gets the divider setting.
		if (view != null && context != null) {
			ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
			// The margin is written only for margin-capable params, using the value l_2.a returns
			// for the context and 2.
			if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
				((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = (int) l_2.a(context, 2);
			}
			// Setting the params back makes the view lay itself out again with the new margin.
			view.setLayoutParams(layoutParams);
		}

		holder.setDividerAllowedAbove(true);
	}
}
