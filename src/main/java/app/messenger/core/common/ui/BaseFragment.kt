package app.messenger.core.common.ui

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.tordevia.swiss.securium.R

/**
 * A screen with its own toolbar (R.id.toolbar in its layout). The toolbar's menu is built by
 * onCreateToolbarMenu, prepared by onPrepareOptionsMenu, and its items go to
 * onOptionsItemSelected, as an action bar's would.
 */
open class BaseFragment : Fragment() {

    /** Throws when the layout has no toolbar. */
    fun requireToolbar(): Toolbar {
        // Needs the view, so this also throws before onCreateView and after onDestroyView.
        return view?.findViewById(R.id.toolbar)
                ?: throw IllegalStateException("BaseFragment.requireToolbar(): no toolbar with id R.id.toolbar")
    }

    open fun onCreateToolbarMenu(toolbar: Toolbar) {}

    open fun getToolbarTitle(): CharSequence? = null

    open fun getToolbarSubtitle(): CharSequence? = null

    /** Redraws the titles and rebuilds the menu. */
    fun refreshToolbar() {
        // Unlike requireToolbar, this does nothing when there is no view or no toolbar.
        val toolbar = view?.findViewById<Toolbar>(R.id.toolbar) ?: return
        toolbar.title = getToolbarTitle()
        toolbar.subtitle = getToolbarSubtitle()
        // Runs on every refresh, and inflating a menu adds items, so an override must clear the
        // menu first or the items repeat.
        onCreateToolbarMenu(toolbar)
        // The menu is prepared after it is built, in the same order an action bar uses.
        onPrepareOptionsMenu(toolbar.menu)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A layout without a toolbar gets no titles and no menu handling.
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar) ?: return
        toolbar.setOnMenuItemClickListener { onOptionsItemSelected(it) }
        refreshToolbar()
    }
}
