package androidx.databinding;

/**
 * The app's binding component (the data binding compiler generates it in an app build): the app's
 * layouts use no instance binding adapters, so it has no members.
 */
public interface DataBindingComponent {
}
