package m.a0;

/**
 * The app's static helpers, under the name that their callers use.
 */
public final class l_2 {
    private l_2() {
    }

    /**
     * Single-choice list on a material dialog (material-dialogs 3.x listItemsSingleChoice, default
     * colours); the chosen item's text reaches the callback as a String.
     */
    public static com.afollestad.materialdialogs.MaterialDialog a(com.afollestad.materialdialogs.MaterialDialog dialog,
            Integer res, java.util.List<? extends CharSequence> items, int[] disabledIndices, int initialSelection,
            boolean waitForPositiveButton,
            kotlin.jvm.functions.Function3<? super com.afollestad.materialdialogs.MaterialDialog, ? super Integer, ? super String, kotlin.Unit> selection) {
        return com.afollestad.materialdialogs.list.DialogSingleChoiceExtKt.listItemsSingleChoice(dialog, res, items,
                disabledIndices, initialSelection, waitForPositiveButton, -1, -1,
                selection == null ? null : (d, index, text) -> selection.invoke(d, index, text.toString()));
    }

    /** A material dialog's list shown through the given adapter (customListAdapter, default layout manager). */
    public static com.afollestad.materialdialogs.MaterialDialog a(com.afollestad.materialdialogs.MaterialDialog dialog,
            androidx.recyclerview.widget.RecyclerView.Adapter<?> adapter) {
        return com.afollestad.materialdialogs.list.DialogListExtKt.customListAdapter(dialog, adapter, null);
    }

    /** The app's Picasso, built when the application starts. */
    public static com.squareup.picasso.Picasso e_3;

    public static com.squareup.picasso.Picasso c() {
        return e_3;
    }
}
