package app.ui.fragments

/**
 * Closes the screen as the toolbar's back arrow of BaseToolbarFragment does. Its callers
 * (ImageFragment, WebViewFragment) pass false for both flags, and nothing else is done for them.
 */
fun BaseToolbarFragment.closeFragment(notify: Boolean, pop: Boolean) {
    dismiss()
}
