package app.messenger.client.core.alerts;

import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

/**
 * A tab that sets up the shared toolbar while it is shown: its menu, the search item in it, and
 * the search text typed there.
 */
public interface ToolbarConfigurable {
    void configureToolbar(Toolbar toolbar);

    void setupSearchMenu(Menu menu);

    /**
     * Receives the text typed into the toolbar's search item.
     */
    void setSearchQuery(String query);
}
