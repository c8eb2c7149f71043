package app.client.mobile.main.ui.navigation;

/**
 * A host activity that navigates up when a screen's toolbar navigation icon is tapped.
 */
public interface NavigationCallback {
    /**
     * The screen leaves the up action to its host.
     */
    void onNavigateUp();
}
