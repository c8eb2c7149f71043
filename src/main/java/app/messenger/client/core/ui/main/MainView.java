package app.messenger.client.core.ui.main;

/**
 * The main activity as its fragments see it: the host of the tabs and the drawer.
 */
public interface MainView extends MainHost {
}
