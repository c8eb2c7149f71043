package app.messenger.client.core.ui.main;

/**
 * The activity that hosts the main screen's tabs and its navigation drawer.
 */
public interface MainHost {
    /** Opens the drawer when it is closed, closes it when it is open. */
    void toggleDrawer();
}
