package app.ui;

import androidx.appcompat.widget.Toolbar;

/** A screen that fills the toolbar it is given and takes the search text typed there. */
public interface ToolbarHost {

    /**
     * The toolbar belongs to the host; the screen only fills it.
     */
    void setupToolbar(Toolbar toolbar);

    void search(String query);
}
