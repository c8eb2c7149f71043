package app.ui.main;

/** The main screen's own back navigation (between its tabs and panes). */
public interface MainNavigator {

    /**
     * Implementers choose the target tab or pane; callers only request one step back.
     */
    void navigateBack();
}
