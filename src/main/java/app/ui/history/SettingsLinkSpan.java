/*
 * Clickable part of the empty-history hint: a tap casts the held activity to MainActivity and
 * opens its chat tab, so that activity must be a MainActivity.
 */
package app.ui.history;

import android.app.Activity;
import android.text.style.ClickableSpan;
import android.view.View;

import com.tordevia.swiss.securium.MainActivity;

public class SettingsLinkSpan extends ClickableSpan {
    public final Activity activity;

    public SettingsLinkSpan(HistoryFragment fragment, Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ((MainActivity) activity).showChatTab();
    }
}
