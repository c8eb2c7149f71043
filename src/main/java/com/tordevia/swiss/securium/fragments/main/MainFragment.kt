/*
 * Builds the app's main screen: a tab pager with history, contacts and settings pages, plus a
 * navigation drawer whose header lists accounts. onCreateView binds the views, gives each tab a
 * custom icon, text and badge view, then assembles the account header and the navigation drawer
 * step by step and keeps the results in drawer, drawerSelectionHelper and drawerController. The
 * presenter drives the LoginView callbacks: updateAccountDrawer refreshes the header profiles,
 * login runs the account manager's login on the IO scheduler, and the show* methods update, reopen
 * or close the login dialog, which is held weakly in dialogRef. While resumed, the fragment
 * publishes itself through the companion's instanceRef. Each lock-state or timeout emission from
 * the lock helper rebuilds the lock or auto-logout drawer item.
 */
package com.tordevia.swiss.securium.fragments.main

import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.transition.Slide
import android.util.DisplayMetrics
import android.util.LongSparseArray
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import butterknife.BindView
import butterknife.ButterKnife

import com.tordevia.swiss.securium.BaseActivity
import com.tordevia.swiss.securium.MainActivity
import com.tordevia.swiss.securium.R
import com.tordevia.swiss.securium.fragments.invite.send.InviteSendFragment
import com.tordevia.swiss.securium.model.room.Account
import com.tordevia.swiss.securium.xmpp.XmppConnection
import com.google.android.material.tabs.TabLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.mikepenz.materialdrawer.holder.ColorHolder
import com.mikepenz.materialdrawer.holder.ImageHolder
import com.mikepenz.materialdrawer.model.DividerDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.IProfile
import com.mikepenz.materialdrawer.util.DrawerImageLoader
import com.mikepenz.materialdrawer.view.BezelImageView
import com.mikepenz.materialize.view.ScrimInsetsRelativeLayout

import app.accounts.SecuriumAccountManager
import app.chat.viewholder.TabPagerAdapter
import app.alerts.AvatarLoader
import app.dialogs.LoginDialog
import app.base.DisposingFragment
import app.base.StringCallback
import app.fragments.about.AboutDialog
import app.ui.history.HistoryFragment
import app.login2.LoginError
import app.fragments.main.AutoLogoutClickListener
import app.fragments.main.DrawerItemClickListener
import app.ui.main.LoginView
import app.ui.main.MainPresenter
import app.security.lock.SecurityManager as LockHelper
import app.securitycode.SecurityPrefs as PreferencesUtils
import app.drawer.item.AccountDrawerItem

import d.i.a.c.u.j_2

import io.reactivex.BackpressureStrategy
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Collections

/**
 * Acts as the SearchView listener, which forwards query text to the tab pages, as the LoginView
 * that the presenter calls back, and as the LoginDialog listener. The disposables set used in
 * onResume is not declared here, so it comes from DisposingFragment.
 */
class MainFragment : DisposingFragment(), SearchView.OnQueryTextListener, LoginView, LoginDialog.Listener {

    /**
     * Bound by ButterKnife in onCreateView. Because it is lateinit, reading it before that bind
     * throws.
     */
    @BindView(R.id.pager)
    lateinit var pager: ViewPager

    /**
     * Bound by ButterKnife in onCreateView. onPause, updateUnreadCount and the tab setup read it
     * without a check, so they depend on the bind having run.
     */
    @BindView(R.id.zxing_camera_error)
    lateinit var tabLayout: TabLayout

    /**
     * Exposed to Java as a plain field. It stays null until onCreateView has an activity, and the
     * readers in this class guard against null with a check or ?.
     */
    @JvmField
    var tabAdapter: TabPagerAdapter? = null

    /**
     * Assigned outside this class. login() and ProfileClickListener read it, so it must be set
     * before either runs, or Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var presenter: MainPresenter

    /**
     * Resolves the weak reference on every read. It is null when no dialog was shown and also when
     * the dialog has been collected, so callers copy it into a local once and use that same
     * object.
     */
    val dialog: MaterialDialog?
        get() = dialogRef?.get()

    /**
     * Set once in onCreateView from the header builder and null before then. Most readers use ?.,
     * but updateAccountDrawer asserts it with !!, so that method needs onCreateView to have run.
     */
    var drawer: d.m.c.a? = null
    /**
     * Given the same built object as drawerController at the end of onCreateView. buildLockItem
     * and buildAutoLogoutItem call it with !! only when their item already exists, so a refresh
     * needs an earlier onCreateView.
     */
    var drawerSelectionHelper: d.m.c.d_2? = null
    /** The same drawer as drawerSelectionHelper, as MainActivity reads it (open, close, state). */
    @JvmField
    var drawerController: com.mikepenz.materialdrawer.Drawer? = null
    /**
     * Created by the first buildAutoLogoutItem call and reused afterwards, so later calls only
     * change its label.
     */
    var autoLogoutItem: d.m.c.r.l_2? = null
    /**
     * Created by the first buildLockItem call that passes both checks and reused afterwards. It
     * stays null as long as those checks fail.
     */
    var lockItem: d.m.c.r.o_2? = null
    /**
     * Held weakly, so this field does not keep a closed dialog alive. Each LoginDialog.show call
     * replaces it, and onDestroy passes it to m.a0.l_2.a.
     */
    var dialogRef: WeakReference<MaterialDialog>? = null

    /**
     * Caches one AccountDrawerItem per account so updateAccountDrawer reuses items across
     * refreshes instead of creating new ones. The key is the absolute value of the JID's hash
     * code; for example, a hash of -42 gives key 42.
     */
    val profileItems = LongSparseArray<AccountDrawerItem>()

    /**
     * The array order fixes the tab positions: index 0 is history, 1 is contacts and 2 is
     * settings. This matches the icon switch in onCreateView, and it is why onHiddenChanged and
     * updateUnreadCount address position 0.
     */
    val tabTypes = arrayOf(TabPagerAdapter.Tab.HISTORY, TabPagerAdapter.Tab.CONTACTS, TabPagerAdapter.Tab.SETTINGS)

    /**
     * Walks the header profiles and selects the first one whose bare JID equals the current
     * account's bare JID, then stops. Comparing bare JIDs ignores the resource part. Nothing
     * happens when the drawer or its profile list is null, and any profile that is not an
     * AccountDrawerItem makes the cast throw.
     */
    fun selectCurrentAccountProfile() {
        val profiles = drawer?.a?.V
        // This value is only dereferenced inside the loop, so it is used only when at least one
        // profile exists.
        val currentAccount = SecuriumAccountManager.getInstance().currentAccount

        if (profiles != null) {
            for (profile in profiles) {
                val item = profile as AccountDrawerItem
                if (item.account.getJid().toBareJid() == currentAccount.getJid().toBareJid()) {
                    drawer?.a(item)
                    return
                }
            }
        }
    }

    /**
     * Throws rather than returning null when the fragment is detached. Every caller, including
     * showError, the login dialog paths and the drawer building, must therefore run while the
     * fragment is added.
     */
    val parentActivity: AppCompatActivity
        get() {
            if (!isAdded) {
                throw RuntimeException("MainFragment is not attached to an activity")
            }

            return activity as AppCompatActivity
        }

    /**
     * Returns the lock switch item only when both m.a0.l_2 checks pass, and null otherwise. The
     * first call creates the item and sets A from hasMasterPassword. Later calls update A and pass
     * the existing item to drawerSelectionHelper.a. onResume calls this on every lockStateSubject
     * emission.
     */
    fun buildLockItem(): d.m.c.r.o_2? {
        if (m.a0.l_2.k() && m.a0.l_2.i()) {
            val isLockEnabled = PreferencesUtils.hasMasterPassword(parentActivity)
            val item = lockItem
            if (item == null) {
                val switchItem = d.m.c.r.o_2()
                switchItem.c(R.string.action_lock)
                switchItem.A = isLockEnabled
                switchItem.a(R.drawable.ic_drawer_item)
                switchItem.e_3 = false
                switchItem.B = object : d.m.c.q.a {}
                lockItem = switchItem
            } else {
                item.A = isLockEnabled
                drawerSelectionHelper!!.a(item)
            }

            return lockItem
        }

        return null
    }

    /**
     * Turns the stored logout interval into its display label. The values and entries arrays are
     * parallel, so the index of the matching value picks the label: with values ["0","5","15"] and
     * an interval of 5, idx is 1 and items[1] is used. When no value matches, idx stays 0 and the
     * first label shows. The item is created once; later calls set the new label and pass the item
     * to drawerSelectionHelper.a.
     */
    fun buildAutoLogoutItem(): d.m.c.r.l_2 {
        // Throws when the fragment has no context, for example when a timeout emission arrives
        // after it is detached.
        val context = context!!
        val items = context.resources.getStringArray(R.array.autoLogoutEntries)
        val timeout = PreferencesUtils.getLogoutInterval(context)
        val values = context.resources.getStringArray(R.array.autoLogoutValues)

        var idx = 0
        for (i in values.indices) {
            // Integer.parseInt throws NumberFormatException if a value string checked before the
            // match is not an integer.
            if (Integer.parseInt(values[i]) == timeout.toInt()) {
                idx = i
                break
            }
        }

        val logoutTimeStr = items[idx]

        // Copied to a local so the null test and the update both use a single read of the mutable
        // field.
        val item = autoLogoutItem
        if (item == null) {
            val newItem = d.m.c.r.l_2()
            newItem.c(R.string.auto_logout_time)
            newItem.a(logoutTimeStr)
            newItem.a(R.drawable.ic_drawer_item)
            newItem.e_3 = false
            newItem.a(true)
            newItem.g = AutoLogoutClickListener(this)
            autoLogoutItem = newItem
        } else {
            item.a(logoutTimeStr)
            drawerSelectionHelper!!.a(autoLogoutItem!!)
        }

        return autoLogoutItem!!
    }

    /**
     * Handles only the refresh action: it asks the lock helper for the security code and consumes
     * the event. Any other item returns false and is not consumed here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_refresh_xmpp -> {
                LockHelper.getInstance().requireSecurityCode(parentActivity)
                return true
            }
        }
        return false
    }

    /**
     * Ignores the account it is given and re-selects the header profile that matches
     * SecuriumAccountManager's current account, so the header follows the manager's state.
     */
    override fun onAccountSelected(account: Account) {
        selectCurrentAccountProfile()
    }

    /**
     * Disables the dialog's positive button, which showLoginError turns back on after a wrong
     * password, and switches the title to the progress text. When the dialog is gone, this does
     * nothing.
     */
    override fun showLoginProgress() {
        val currentDialog = dialog
        if (currentDialog != null) {
            currentDialog.getActionButton(WhichButton.POSITIVE)?.isEnabled = false
        }
        dialog?.setTitle(R.string.login_progress)
    }

    /**
     * Looks up the header ImageView with the given id and reads the AccountDrawerItem stored under
     * tag material_drawer_profile_header. It then reloads that account's avatar into the view. A
     * missing view, or a view without such a tag, is skipped.
     */
    fun updateProfileBadge(viewId: Int) {
        val badgeView = drawer?.a?.U?.findViewById<ImageView>(viewId)
        val item = badgeView?.getTag(R.id.material_drawer_profile_header) as? AccountDrawerItem
        val account = item?.account

        if (badgeView != null && account != null) {
            AvatarLoader.loadAccountAvatar(account, badgeView, false)
        }
    }

    /**
     * Sends the query text to each tab page that implements StringCallback; a null page fails the
     * is-check and is skipped. Returning false leaves SearchView's default behaviour in place.
     */
    override fun onQueryTextChange(newText: String): Boolean {
        if (tabAdapter != null) {
            for (i in tabTypes.indices) {
                val fragment = tabAdapter!!.getFragment(i)
                if (fragment is StringCallback) {
                    fragment.onValue(newText)
                }
            }
        }

        return false
    }

    /**
     * Submitting adds no behaviour here. Returning false lets SearchView run its default action.
     */
    override fun onQueryTextSubmit(query: String): Boolean {
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        m.a0.l_2.a(dialogRef)
    }

    /**
     * Forwards the hide or show to the first tab page, but only when that page is a
     * HistoryFragment. Child fragments do not receive this callback when their parent is hidden.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        val fragment = tabAdapter?.getFragment(0)
        if (fragment is HistoryFragment) {
            fragment.onHiddenChanged(hidden)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Subscribes again on every resume. LATEST keeps only the newest pending emission when the
     * main thread lags, so stale timeout or lock states are dropped rather than queued.
     */
    override fun onResume() {
        super.onResume()

        disposables.add(LockHelper.getInstance().timeoutSubject.observeOn(AndroidSchedulers.mainThread()).toFlowable(BackpressureStrategy.LATEST).subscribe { buildAutoLogoutItem() })
        disposables.add(LockHelper.getInstance().lockStateSubject.observeOn(AndroidSchedulers.mainThread()).toFlowable(BackpressureStrategy.LATEST).subscribe { buildLockItem() })

        // Set after the subscriptions, so MainFragment.current() returns this fragment only while
        // it is resumed; onPause clears it again.
        instanceRef = WeakReference(this)
    }

    /**
     * On every pause, puts the window back into adjust-resize soft-input mode and makes the tab
     * strip visible.
     */
    override fun onPause() {
        super.onPause()

        val activity = activity
        val window = activity?.window
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        tabLayout.visibility = View.VISIBLE
        instanceRef = null
    }

    /**
     * Order matters in this method. ButterKnife.bind must come before any use of pager or
     * tabLayout. The tab strip is built only when an activity is attached. The header (drawer) is
     * built before drawerBuilder, which takes it as x. The drawer fields are assigned only after
     * the slider is attached. The inflated layout is returned, while the drawer itself goes into
     * the activity's content view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_main, container, false)
        ButterKnife.bind(this, view)

        val fragmentActivity = activity

        if (fragmentActivity != null) {
            // The adapter is built from tabTypes, so the loop below takes its tab count from
            // adapter.tabs.
            tabAdapter = TabPagerAdapter(fragmentActivity, childFragmentManager, tabTypes)
            pager.adapter = tabAdapter

            tabLayout.setupWithViewPager(pager)

            val adapter = tabAdapter
            if (adapter != null) {

                // Each tab gets main_tabs_item as its custom view, which holds an icon, a text and
                // a counter. The setTabBadge(tab, null) call below starts every tab with its
                // counter hidden.
                for (i in 0 until adapter.tabs.size) {
                    val tab = tabLayout.getTabAt(i)
                    if (tab != null) {
                        tab.setCustomView(R.layout.main_tabs_item)

                        val tabView = tabLayout.getTabAt(i)?.customView

                        if (tabView != null) {
                            val iconView = tabView.findViewById<ImageView>(R.id.icon)

                            if (iconView != null) {
                                val iconResId: Int
                                // The icons follow the tabTypes order. Any position past 2 gets 0
                                // instead of a drawable id.
                                when (i) {
                                    0 -> iconResId = R.drawable.ic_chat_white_24dp
                                    1 -> iconResId = R.drawable.ic_account_circle_white_24dp
                                    2 -> iconResId = R.drawable.ic_settings_white_24dp
                                    else -> iconResId = 0
                                }
                                iconView.setImageResource(iconResId)
                            }
                        }

                        val title = adapter.getPageTitle(i)

                        val textView = tab.customView?.findViewById<TextView>(R.id.text)
                        textView?.text = title

                        adapter.getPageTitle(i)
                        setTabBadge(tab, null)

                        tabView?.requestLayout()
                    }
                }
            }

            // Measures the first tab's custom view without constraints and sets the TabLayout
            // height to the result, so the strip is as tall as tab 0's content. Custom views in
            // the other tabs are not measured.
            val tab = tabLayout.getTabAt(0)
            val tabView = tab?.customView
            val layoutParams = tabLayout.layoutParams
            if (tabView != null && layoutParams != null) {
                tabView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                layoutParams.height = tabView.measuredHeight
                tabLayout.layoutParams = layoutParams
            }
        }

        // The variable names do not follow the on-screen order, which drawerItems sets below. Each
        // item gets its own DrawerItemClickListener number: add account 0, contacts 1, settings 2,
        // lock now 3, about 4, invite 5, sign out 6.
        val firstItem = d.m.c.r.l_2()
        firstItem.c(R.string.drawer_add_account)
        firstItem.a(R.drawable.ic_drawer_add_account)
        firstItem.m_3 = true
        firstItem.b(R.color.colorAccent)
        firstItem.e_3 = false
        firstItem.g = DrawerItemClickListener(0, this)

        val lastItem = d.m.c.r.l_2()
        lastItem.c(R.string.drawer_contacts)
        lastItem.a(R.drawable.ic_drawer_item)
        lastItem.e_3 = false
        lastItem.g = DrawerItemClickListener(1, this)

        val secondItem = d.m.c.r.l_2()
        secondItem.c(R.string.drawer_settings)
        secondItem.a(R.drawable.ic_drawer_item)
        secondItem.e_3 = false
        secondItem.g = DrawerItemClickListener(2, this)

        val thirdItem = d.m.c.r.l_2()
        thirdItem.c(R.string.invite_user)
        thirdItem.a(R.drawable.ic_drawer_item)
        thirdItem.e_3 = false
        thirdItem.g = DrawerItemClickListener(5, this)

        val fourthItem = d.m.c.r.l_2()
        fourthItem.c(R.string.drawer_lock_now)
        fourthItem.a(R.drawable.ic_drawer_lock)
        fourthItem.b(R.color.gray_light)
        fourthItem.m_3 = true
        fourthItem.e_3 = false
        fourthItem.g = DrawerItemClickListener(3, this)

        val fifthItem = d.m.c.r.l_2()
        fifthItem.c(R.string.sign_out)
        fifthItem.a(R.drawable.ic_drawer_item)
        fifthItem.e_3 = false
        fifthItem.g = DrawerItemClickListener(6, this)

        val aboutItem = d.m.c.r.l_2()
        aboutItem.c(R.string.about)
        aboutItem.a(R.drawable.ic_drawer_about)
        aboutItem.b(R.color.gray_light)
        aboutItem.m_3 = true
        aboutItem.e_3 = false
        aboutItem.g = DrawerItemClickListener(4, this)

        // Runs before the drawer exists. On a first view it can only create lockItem, because
        // drawerSelectionHelper, still null here, is used only when lockItem already exists.
        buildLockItem()

        // Account header
        val headerBuilder = d.m.c.b()
        // The header section reads the activity through q. That field is set to null once the
        // section has finished using it.
        headerBuilder.q = parentActivity
        headerBuilder.F = ImageHolder(R.drawable.drawer_header_background)
        headerBuilder.W = ProfileClickListener()
        headerBuilder.a(R.layout.drawer_account_header)
        // U must be non-null after this point, because every later header lookup dereferences it.
        if (headerBuilder.U == null) {
            headerBuilder.a(-1)
        }
        headerBuilder.a_4 = headerBuilder.U.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_account_header)
        val minHeaderHeight = headerBuilder.q.resources
                .getDimensionPixelSize(com.mikepenz.materialdrawer.R.dimen.material_drawer_account_header_height)
        val statusBarHeight = j_2.a(headerBuilder.q, true)
        // The header height is chosen in this order: an explicit value from v, then the compact
        // dimension when r is set, then 0.5625 times j_2.c(q). For example, j_2.c returning 360
        // gives 202.5, which toInt truncates to 202.
        val heightHolder = headerBuilder.v
        var headerHeight: Int
        if (heightHolder != null) {
            headerHeight = heightHolder.a(headerBuilder.q)
        } else if (headerBuilder.r) {
            headerHeight = headerBuilder.q.resources
                    .getDimensionPixelSize(com.mikepenz.materialdrawer.R.dimen.material_drawer_account_header_height_compact)
        } else {
            headerHeight = (j_2.c(headerBuilder.q) * 0.5625).toInt()
        }
        // When E is set, the status bar height is added to the header's top padding. A compact
        // header (r) grows by that height. Any other header is raised to min plus status bar when
        // what remains after the bar would be at most the minimum. Example: min 148, bar 24,
        // height 160 gives 136 ≤ 148, so the height becomes 172; a height of 240 stays 240.
        if (headerBuilder.E) {
            val headerLayout = headerBuilder.a_4
            headerLayout.setPadding(headerLayout.paddingLeft, headerBuilder.a_4.paddingTop + statusBarHeight,
                    headerBuilder.a_4.paddingRight, headerBuilder.a_4.paddingBottom)
            if (headerBuilder.r) {
                headerHeight += statusBarHeight
            } else if (headerHeight - statusBarHeight <= minHeaderHeight) {
                headerHeight = minHeaderHeight + statusBarHeight
            }
        }
        // The same height is written to three views: U itself, the account header layout and the
        // header background. Each write happens only if the view was found, and U's write also
        // needs non-null layout params.
        val accountHeaderView = headerBuilder.U
        if (accountHeaderView != null) {
            val headerParams = accountHeaderView.layoutParams
            if (headerParams != null) {
                headerParams.height = headerHeight
                headerBuilder.U.layoutParams = headerParams
            }
            val accountHeaderLayout = headerBuilder.U.findViewById<View>(com.mikepenz.materialdrawer.R.id.material_drawer_account_header)
            if (accountHeaderLayout != null) {
                val params = accountHeaderLayout.layoutParams
                params.height = headerHeight
                accountHeaderLayout.layoutParams = params
            }
            val backgroundView = headerBuilder.U.findViewById<View>(com.mikepenz.materialdrawer.R.id.material_drawer_account_header_background)
            if (backgroundView != null) {
                val params = backgroundView.layoutParams
                params.height = headerHeight
                backgroundView.layoutParams = params
            }
        }
        // Loads the header background image into b_3 under the ACCOUNT_HEADER tag. The scale type
        // changes only when G is set.
        headerBuilder.b_3 = headerBuilder.U.findViewById<ImageView>(com.mikepenz.materialdrawer.R.id.material_drawer_account_header_background)
        ImageHolder.applyTo(headerBuilder.F, headerBuilder.b_3, DrawerImageLoader.Tags.ACCOUNT_HEADER.name)
        val scaleType = headerBuilder.G
        if (scaleType != null) {
            headerBuilder.b_3.scaleType = scaleType
        }
        // This one colour is applied below to the name, the email and the drop-down arrow.
        val selectionTextColor = ColorHolder.color(headerBuilder.w, headerBuilder.q,
                com.mikepenz.materialdrawer.R.attr.material_drawer_header_selection_text,
                com.mikepenz.materialdrawer.R.color.material_drawer_header_selection_text)
        // A compact header (r) uses the whole header layout for d_4. Otherwise d_4 is the text
        // section.
        if (headerBuilder.r) {
            headerBuilder.d_4 = headerBuilder.a_4
        } else {
            headerBuilder.d_4 = headerBuilder.U.findViewById(R.id.material_drawer_account_header_text_section)
        }
        val headerContext = headerBuilder.q
        val typedValue = TypedValue()
        headerContext.theme.resolveAttribute(com.mikepenz.materialize.R.attr.selectableItemBackground, typedValue, true)
        headerBuilder.p = typedValue.resourceId
        headerBuilder.a(headerBuilder.k, true)
        headerBuilder.e_3 = headerBuilder.U.findViewById<ImageView>(com.mikepenz.materialdrawer.R.id.material_drawer_account_header_text_switcher)
        val switcherView = headerBuilder.e_3
        // The drop-down arrow is sized to the dropdown dimension in both width and height, given
        // bounds to match, padded by the dropdown padding, tinted with the selection colour, and
        // placed in the switcher view.
        val dropDownIcon = d.m.b.a(headerBuilder.q, d.m.c.p.a.a_2.mdf_arrow_drop_down)
        val dropDownSize = dropDownIcon.a.resources
                .getDimensionPixelSize(com.mikepenz.materialdrawer.R.dimen.material_drawer_account_header_dropdown)
        dropDownIcon.b = dropDownSize
        dropDownIcon.c = dropDownSize
        dropDownIcon.setBounds(0, 0, dropDownSize, dropDownSize)
        dropDownIcon.invalidateSelf()
        dropDownIcon.d(dropDownIcon.a.resources
                .getDimensionPixelSize(com.mikepenz.materialdrawer.R.dimen.material_drawer_account_header_dropdown_padding))
        dropDownIcon.b(selectionTextColor)
        switcherView.setImageDrawable(dropDownIcon)
        headerBuilder.c_3 = headerBuilder.a_4.findViewById<BezelImageView>(com.mikepenz.materialdrawer.R.id.material_drawer_account_header_current)
        headerBuilder.f = headerBuilder.a_4.findViewById<TextView>(com.mikepenz.materialdrawer.R.id.material_drawer_account_header_name)
        headerBuilder.g = headerBuilder.a_4.findViewById<TextView>(com.mikepenz.materialdrawer.R.id.material_drawer_account_header_email)
        // The name and the email each use their own typeface (t, u) when one is set. Otherwise
        // they fall back to the shared typeface s, and if that is also null they keep the view's
        // default.
        val nameTypeface = headerBuilder.t
        if (nameTypeface != null) {
            headerBuilder.f.typeface = nameTypeface
        } else {
            val typeface = headerBuilder.s
            if (typeface != null) {
                headerBuilder.f.typeface = typeface
            }
        }
        val emailTypeface = headerBuilder.u
        if (emailTypeface != null) {
            headerBuilder.g.typeface = emailTypeface
        } else {
            val typeface = headerBuilder.s
            if (typeface != null) {
                headerBuilder.g.typeface = typeface
            }
        }
        headerBuilder.f.setTextColor(selectionTextColor)
        headerBuilder.g.setTextColor(selectionTextColor)
        headerBuilder.h = headerBuilder.a_4.findViewById<BezelImageView>(com.mikepenz.materialdrawer.R.id.material_drawer_account_header_small_first)
        headerBuilder.i = headerBuilder.a_4.findViewById<BezelImageView>(com.mikepenz.materialdrawer.R.id.material_drawer_account_header_small_second)
        headerBuilder.j = headerBuilder.a_4.findViewById<BezelImageView>(com.mikepenz.materialdrawer.R.id.material_drawer_account_header_small_third)
        headerBuilder.c()
        headerBuilder.b()
        // Restores a saved header selection from Z. -1 means nothing was saved, and only an index
        // inside V is used, so an index past the end of a shorter profile list is ignored.
        val headerState = headerBuilder.Z
        if (headerState != null) {
            val selection = headerState.getInt("bundle_selection_header", -1)
            if (selection != -1) {
                val profiles = headerBuilder.V
                if (profiles != null && selection > -1 && selection < profiles.size) {
                    headerBuilder.a(headerBuilder.V[selection])
                }
            }
        }
        // Runs only when Y is already set. It empties d_4 and passes the old count, together with
        // i(100), to c. It then adds a new container item that wraps U, placed TOP when C is true
        // and NONE otherwise, with D copied into m. Finally it zeroes the recycler's top padding.
        val headerDrawer = headerBuilder.Y
        if (headerDrawer != null) {
            val headerRoot = headerBuilder.U
            val atTop = headerBuilder.C
            val divider = headerBuilder.D
            val headerItems = headerDrawer.a.X
            val previousSize = headerItems.d_4.size
            headerItems.d_4.clear()
            val headerFastAdapter = headerItems.c
            headerFastAdapter.c(headerFastAdapter.i(100), previousSize)
            if (atTop) {
                val containerItem = d.m.c.r.h()
                containerItem.k = headerRoot
                containerItem.m = divider
                containerItem.j = null
                containerItem.l = d.m.c.r.h.b.TOP
                headerDrawer.a.X.a(containerItem)
            } else {
                val containerItem = d.m.c.r.h()
                containerItem.k = headerRoot
                containerItem.m = divider
                containerItem.j = null
                containerItem.l = d.m.c.r.h.b.NONE
                headerDrawer.a.X.a(containerItem)
            }
            val headerRecycler = headerDrawer.a.T
            headerRecycler.setPadding(headerRecycler.paddingLeft, 0, headerDrawer.a.T.paddingRight, headerDrawer.a.T.paddingBottom)
        }
        // Cleared before d.m.c.a is built from the builder, so the builder no longer holds the
        // activity through q.
        headerBuilder.q = null
        drawer = d.m.c.a(headerBuilder)

        // Navigation drawer
        val drawerBuilder = d.m.c.m_2()
        val builderActivity = parentActivity
        drawerBuilder.f = builderActivity.findViewById<ViewGroup>(android.R.id.content)
        drawerBuilder.d = builderActivity
        drawerBuilder.e = LinearLayoutManager(drawerBuilder.d)
        drawerBuilder.A = true
        // On-screen order: add account, settings, invite, divider, lock now, sign out, divider,
        // about, divider, contacts.
        val drawerItems = arrayOf(firstItem, secondItem, thirdItem, DividerDrawerItem(), fourthItem, fifthItem, DividerDrawerItem(), aboutItem, DividerDrawerItem(), lastItem)
        drawerBuilder.Y.a(*drawerItems)
        // The header built above is handed over as x. Setting y to false sends it down the
        // non-sticky branch further on.
        drawerBuilder.x = drawer!!
        drawerBuilder.y = false
        // S is non-zero, so the identifier lookup at the R == 0 check below runs with -1.
        drawerBuilder.S = -1L
        // Reuse guard: a is set to true just below, so building twice with the same builder object
        // throws.
        if (drawerBuilder.a) {
            throw RuntimeException("you must not reuse a DrawerBuilder builder")
        }
        val inflaterActivity = drawerBuilder.d ?: throw RuntimeException("please pass an activity")
        drawerBuilder.a = true
        if (drawerBuilder.p == null) {
            drawerBuilder.p = inflaterActivity.layoutInflater
                    .inflate(com.mikepenz.materialdrawer.R.layout.material_drawer, drawerBuilder.f, false) as DrawerLayout
        }
        val contentActivity = drawerBuilder.d
        contentActivity.findViewById<ViewGroup>(android.R.id.content)
        val rootView = drawerBuilder.f
        val fullscreen = drawerBuilder.n
        val translucentStatusBar = drawerBuilder.g
        val translucentNavigationBar = drawerBuilder.l
        val drawerContainer: ViewGroup = drawerBuilder.p ?: throw RuntimeException("please pass a container")
        // Moves the content view's first child into the drawer layout and puts the drawer layout
        // in its place, so the existing screen becomes the drawer's content. This requires the
        // content view to have a child: getChildAt(0) then returns null and addView throws.
        val contentChild = rootView.getChildAt(0)
        rootView.removeView(contentChild)
        drawerContainer.addView(contentChild, FrameLayout.LayoutParams(-1, -1))
        rootView.addView(drawerContainer, ViewGroup.LayoutParams(-1, -1))
        // Window flags change only when the fullscreen or translucent switches read above are set.
        // The numbers are passed through as they stand.
        if (fullscreen) {
            contentActivity.window.decorView.systemUiVisibility = 5894
        }
        if (translucentNavigationBar) {
            j_2.a(contentActivity, 134217728, true)
        }
        if (translucentStatusBar) {
            contentActivity.window.addFlags(Int.MIN_VALUE)
        }
        if (translucentStatusBar) {
            j_2.a(contentActivity, 67108864, false)
            contentActivity.window.statusBarColor = 0
        }
        val toggleActivity = drawerBuilder.d
        val navigationClickListener = d.m.c.f(drawerBuilder)
        // A toggle is created only when A is set, no toggle exists yet and a toolbar j is present.
        // Its start position is 1 if the drawer is already open and 0 otherwise, and its content
        // description follows the same open check.
        if (drawerBuilder.A && drawerBuilder.B == null) {
            val builderToolbar = drawerBuilder.j
            if (builderToolbar != null) {
                drawerBuilder.B = d.m.c.g(drawerBuilder, toggleActivity, drawerBuilder.p, builderToolbar,
                        com.mikepenz.materialdrawer.R.string.material_drawer_open,
                        com.mikepenz.materialdrawer.R.string.material_drawer_close)
                val toggle = drawerBuilder.B
                if (toggle.b.isDrawerOpen(8388611)) {
                    toggle.a(1.0f)
                } else {
                    toggle.a(0.0f)
                }
                if (toggle.e) {
                    val arrowDrawable = toggle.c
                    val contentDescription = if (toggle.b.isDrawerOpen(8388611)) toggle.g else toggle.f
                    if (!toggle.i && !toggle.a.a()) {
                        toggle.i = true
                    }
                    toggle.a.a(arrowDrawable, contentDescription)
                }
            }
        }
        // The toolbar's navigation click goes to navigationClickListener. If there is a toggle,
        // the toggle also receives that listener (h) and is registered on the drawer layout; if
        // not, a d.m.c.h listener is registered instead.
        val toolbar = drawerBuilder.j
        toolbar?.setNavigationOnClickListener(navigationClickListener)
        val drawerToggle = drawerBuilder.B
        if (drawerToggle != null) {
            drawerToggle.h = navigationClickListener
            drawerBuilder.p.addDrawerListener(drawerToggle)
        } else {
            drawerBuilder.p.addDrawerListener(d.m.c.h(drawerBuilder))
        }
        drawerBuilder.q = drawerBuilder.d.layoutInflater
                .inflate(com.mikepenz.materialdrawer.R.layout.material_drawer_slider, drawerBuilder.p, false) as ScrimInsetsRelativeLayout
        drawerBuilder.q.setBackgroundColor(j_2.a(drawerBuilder.d, com.mikepenz.materialdrawer.R.attr.material_drawer_background,
                com.mikepenz.materialdrawer.R.color.material_drawer_background))
        // For the two gravity values tested, the margins move to the left side. The width is v
        // when v > -1; otherwise it is j_2.c(d). For example, v = 300 gives width 300, and v = -1
        // falls back to the computed width.
        val sliderParams = drawerBuilder.q.layoutParams as DrawerLayout.LayoutParams?
        if (sliderParams != null) {
            sliderParams.gravity = drawerBuilder.w
            val gravity = drawerBuilder.w
            if (gravity != null && (gravity == 5 || drawerBuilder.w == 8388613)) {
                sliderParams.rightMargin = 0
                sliderParams.marginEnd = 0
                sliderParams.leftMargin = drawerBuilder.d.resources
                        .getDimensionPixelSize(com.mikepenz.materialdrawer.R.dimen.material_drawer_margin)
                sliderParams.marginEnd = drawerBuilder.d.resources
                        .getDimensionPixelSize(com.mikepenz.materialdrawer.R.dimen.material_drawer_margin)
            }
            val sliderWidth = drawerBuilder.v
            if (sliderWidth > -1) {
                sliderParams.width = sliderWidth
            } else {
                sliderParams.width = j_2.c(drawerBuilder.d)
            }
            drawerBuilder.q.layoutParams = sliderParams
        }
        // A custom view o replaces the item list entirely. Everything in the else branch
        // (recycler, header, footer, adapter, selection) applies only when o is null.
        if (drawerBuilder.o != null) {
            val params = LinearLayout.LayoutParams(-1, -1)
            params.weight = 1.0f
            drawerBuilder.q.addView(drawerBuilder.o, params)
        } else {
            // The recycler is inflated and configured only when T is not preset. When T was given,
            // it is added as is and keeps its own padding.
            var recyclerContainer: View? = drawerBuilder.T
            if (recyclerContainer == null) {
                recyclerContainer = LayoutInflater.from(drawerBuilder.d)
                        .inflate(com.mikepenz.materialdrawer.R.layout.material_drawer_recycler_view, drawerBuilder.q, false)
                drawerBuilder.T = recyclerContainer.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_recycler_view)
                drawerBuilder.T.itemAnimator = drawerBuilder.b0
                drawerBuilder.T.setFadingEdgeLength(0)
                drawerBuilder.T.clipToPadding = false
                drawerBuilder.T.layoutManager = drawerBuilder.e
                val displayStatusBar = drawerBuilder.h
                // This parses as (h non-null and false) or n. Example: h = false gives 0; h = null
                // with n = false gives the status bar height from j_2.a(d, false).
                val paddingTop = if (displayStatusBar != null && !displayStatusBar || drawerBuilder.n) 0 else j_2.a(drawerBuilder.d, false)
                val orientation = drawerBuilder.d.resources.configuration.orientation
                val paddingBottom: Int
                // Bottom padding from j_2.b(d) applies only when k or m is set and n is not. It is
                // used for orientation 1, or for orientation 2 when the device fails the phone
                // test below. Any other orientation value gets 0.
                if (drawerBuilder.k || drawerBuilder.m) {
                    if (!drawerBuilder.n) {
                        if (orientation != 1) {
                            if (orientation != 2) {
                                paddingBottom = 0
                            } else {
                                val metricsContext = drawerBuilder.d
                                val windowManager = metricsContext.getSystemService("window") as WindowManager
                                val metrics = DisplayMetrics()
                                windowManager.defaultDisplay.getMetrics(metrics)
                                val configuration = metricsContext.resources.configuration
                                // Landscape phones get no navigation bar padding
                                val isPhone = metrics.widthPixels != metrics.heightPixels && configuration.smallestScreenWidthDp < 600
                                if (isPhone && metrics.widthPixels >= metrics.heightPixels) {
                                    paddingBottom = 0
                                } else {
                                    paddingBottom = j_2.b(drawerBuilder.d)
                                }
                            }
                        } else {
                            paddingBottom = j_2.b(drawerBuilder.d)
                        }
                    } else {
                        paddingBottom = 0
                    }
                } else {
                    paddingBottom = 0
                }
                drawerBuilder.T.setPadding(0, paddingTop, 0, paddingBottom)
            }
            val params = LinearLayout.LayoutParams(-1, -1)
            params.weight = 1.0f
            drawerBuilder.q.addView(recyclerContainer, params)
            // When i is set, the inner shadow is shown in front. Only the exact gravity value
            // tested gets the left shadow; every other value gets the right one.
            if (drawerBuilder.i) {
                val innerShadow = drawerBuilder.q.findViewById<View>(com.mikepenz.materialdrawer.R.id.material_drawer_inner_shadow)!!
                innerShadow.visibility = View.VISIBLE
                innerShadow.bringToFront()
                if (drawerBuilder.w == 8388611) {
                    innerShadow.setBackgroundResource(com.mikepenz.materialdrawer.R.drawable.material_drawer_shadow_left)
                } else {
                    innerShadow.setBackgroundResource(com.mikepenz.materialdrawer.R.drawable.material_drawer_shadow_right)
                }
            }
            // Background precedence: colour r if non-zero, then colour resource s, then drawable
            // t, then drawable resource u. If none is set, the theme colour applied at inflation
            // stays.
            val sliderBackgroundColor = drawerBuilder.r
            if (sliderBackgroundColor != 0) {
                drawerBuilder.q.setBackgroundColor(sliderBackgroundColor)
            } else {
                val sliderBackgroundColorRes = drawerBuilder.s
                if (sliderBackgroundColorRes != -1) {
                    drawerBuilder.q.setBackgroundColor(ContextCompat.getColor(drawerBuilder.d, sliderBackgroundColorRes))
                } else {
                    val sliderBackground = drawerBuilder.t
                    if (sliderBackground != null) {
                        ViewCompat.setBackground(drawerBuilder.q, sliderBackground)
                    } else {
                        val sliderBackgroundRes = drawerBuilder.u
                        if (sliderBackgroundRes != -1) {
                            val slider: View = drawerBuilder.q
                            ViewCompat.setBackground(slider, ContextCompat.getDrawable(slider.context, sliderBackgroundRes))
                        }
                    }
                }
            }
            // With y false, as set above, the header view goes into D, with the header's D and C
            // copied into E and F. With y true, the header would instead become the sticky header
            // H.
            val builderHeader = drawerBuilder.x
            if (builderHeader != null) {
                if (drawerBuilder.y) {
                    drawerBuilder.H = builderHeader.a.U
                } else {
                    val headerSource = builderHeader.a
                    drawerBuilder.D = headerSource.U
                    drawerBuilder.E = headerSource.D
                    drawerBuilder.F = headerSource.C
                }
            }
            if (drawerBuilder.H != null) {
                val stickyParams = RelativeLayout.LayoutParams(-1, -2)
                stickyParams.addRule(10, 1)
                drawerBuilder.H.id = com.mikepenz.materialdrawer.R.id.material_drawer_sticky_header
                drawerBuilder.q.addView(drawerBuilder.H, 0, stickyParams)
                val recyclerParams = drawerBuilder.T.layoutParams as RelativeLayout.LayoutParams
                recyclerParams.addRule(3, com.mikepenz.materialdrawer.R.id.material_drawer_sticky_header)
                drawerBuilder.T.layoutParams = recyclerParams
                drawerBuilder.H.setBackgroundColor(j_2.a(drawerBuilder.d, com.mikepenz.materialdrawer.R.attr.material_drawer_background,
                        com.mikepenz.materialdrawer.R.color.material_drawer_background))
                if (drawerBuilder.I) {
                    drawerBuilder.H.elevation = j_2.a(4.0f, drawerBuilder.d)
                }
                drawerBuilder.T.setPadding(0, 0, 0, 0)
            }
            // A header view needs the recycler, so this throws without one. The view is wrapped in
            // a container item, added to X at TOP when F is set and NONE otherwise, and the
            // recycler's top padding is cleared.
            if (drawerBuilder.D != null) {
                if (drawerBuilder.T == null) {
                    throw RuntimeException("can't use a headerView without a recyclerView")
                }
                if (drawerBuilder.F) {
                    val containerItem = d.m.c.r.h()
                    containerItem.k = drawerBuilder.D
                    containerItem.j = drawerBuilder.G
                    containerItem.m = drawerBuilder.E
                    containerItem.l = d.m.c.r.h.b.TOP
                    drawerBuilder.X.a(containerItem)
                } else {
                    val containerItem = d.m.c.r.h()
                    containerItem.k = drawerBuilder.D
                    containerItem.j = drawerBuilder.G
                    containerItem.m = drawerBuilder.E
                    containerItem.l = d.m.c.r.h.b.NONE
                    drawerBuilder.X.a(containerItem)
                }
                val recycler = drawerBuilder.T
                recycler.setPadding(recycler.paddingLeft, 0, drawerBuilder.T.paddingRight, drawerBuilder.T.paddingBottom)
            }
            val footerClickListener = d.m.c.i(drawerBuilder)
            val sliderContext = drawerBuilder.q.context
            val stickyItems = drawerBuilder.d0
            // The sticky footer is built only from a non-empty d0. An optional one-line divider
            // comes first when M is set. Each item is then inflated, tagged with itself, given the
            // click listener only when c_3 is set, and padded horizontally.
            if (stickyItems != null && stickyItems.size > 0) {
                val footerLayout = LinearLayout(sliderContext)
                footerLayout.layoutParams = LinearLayout.LayoutParams(-1, -2)
                footerLayout.orientation = LinearLayout.VERTICAL
                footerLayout.setBackgroundColor(j_2.a(sliderContext, com.mikepenz.materialdrawer.R.attr.material_drawer_background,
                        com.mikepenz.materialdrawer.R.color.material_drawer_background))
                if (drawerBuilder.M) {
                    val dividerLayout = LinearLayout(sliderContext)
                    val dividerParams = LinearLayout.LayoutParams(-1, -2)
                    dividerLayout.minimumHeight = j_2.a(1.0f, sliderContext).toInt()
                    dividerLayout.orientation = LinearLayout.VERTICAL
                    dividerLayout.setBackgroundColor(j_2.a(sliderContext, com.mikepenz.materialdrawer.R.attr.material_drawer_divider,
                            com.mikepenz.materialdrawer.R.color.material_drawer_divider))
                    footerLayout.addView(dividerLayout, dividerParams)
                }
                for (entry in drawerBuilder.d0) {
                    val itemContext = footerLayout.context
                    val stickyItem = entry as d.m.c.r.b<*, *>
                    val itemView = stickyItem.a(itemContext, footerLayout)
                    itemView.tag = stickyItem
                    if (stickyItem.c_3) {
                        itemView.setOnClickListener(footerClickListener)
                    }
                    footerLayout.addView(itemView)
                    val itemPadding = itemView.context.resources
                            .getDimensionPixelSize(com.mikepenz.materialdrawer.R.dimen.material_drawer_vertical_padding)
                    itemView.setPadding(itemPadding, 0, itemPadding, 0)
                }
                footerLayout.setPadding(0, 0, 0, 0)
                drawerBuilder.L = footerLayout
            }
            // The footer is placed at the bottom, and the recycler (plus the optional shadow when
            // O is set) sits above it. The footer gets bottom padding from j_2.b when k or m is
            // set, and the recycler's bottom padding becomes the drawer padding dimension.
            if (drawerBuilder.L != null) {
                val footerParams = RelativeLayout.LayoutParams(-1, -2)
                footerParams.addRule(12, 1)
                drawerBuilder.L.id = com.mikepenz.materialdrawer.R.id.material_drawer_sticky_footer
                drawerBuilder.q.addView(drawerBuilder.L, footerParams)
                if (drawerBuilder.k || drawerBuilder.m) {
                    drawerBuilder.L.setPadding(0, 0, 0, j_2.b(sliderContext))
                }
                val recyclerParams = drawerBuilder.T.layoutParams as RelativeLayout.LayoutParams
                recyclerParams.addRule(2, com.mikepenz.materialdrawer.R.id.material_drawer_sticky_footer)
                drawerBuilder.T.layoutParams = recyclerParams
                if (drawerBuilder.O) {
                    drawerBuilder.N = View(sliderContext)
                    drawerBuilder.N.setBackgroundResource(com.mikepenz.materialdrawer.R.drawable.material_drawer_shadow_top)
                    drawerBuilder.q.addView(drawerBuilder.N, -1,
                            sliderContext.resources
                                    .getDimensionPixelSize(com.mikepenz.materialdrawer.R.dimen.material_drawer_sticky_footer_elevation))
                    val shadowParams = drawerBuilder.N.layoutParams as RelativeLayout.LayoutParams
                    shadowParams.addRule(2, com.mikepenz.materialdrawer.R.id.material_drawer_sticky_footer)
                    drawerBuilder.N.layoutParams = shadowParams
                }
                val recycler = drawerBuilder.T
                recycler.setPadding(recycler.paddingLeft, drawerBuilder.T.paddingTop, drawerBuilder.T.paddingRight,
                        sliderContext.resources.getDimensionPixelSize(com.mikepenz.materialdrawer.R.dimen.material_drawer_padding))
            }
            // A footer view needs the recycler, so this throws without one. It is wrapped in a
            // container item and added to Z at BOTTOM when K is set, NONE otherwise.
            if (drawerBuilder.J != null) {
                if (drawerBuilder.T == null) {
                    throw RuntimeException("can't use a footerView without a recyclerView")
                }
                if (drawerBuilder.K) {
                    val containerItem = d.m.c.r.h()
                    containerItem.k = drawerBuilder.J
                    containerItem.l = d.m.c.r.h.b.BOTTOM
                    drawerBuilder.Z.a(containerItem)
                } else {
                    val containerItem = d.m.c.r.h()
                    containerItem.k = drawerBuilder.J
                    containerItem.l = d.m.c.r.h.b.NONE
                    drawerBuilder.Z.a(containerItem)
                }
            }
            // Q is copied into the adapter's h. When h is true, j is cleared and k is set.
            val drawerAdapter = drawerBuilder.W
            drawerAdapter.h = drawerBuilder.Q
            if (drawerAdapter.h) {
                drawerAdapter.j = false
                drawerAdapter.k = true
            }
            // A custom adapter a0, when present, is used in place of W, although the calls below
            // still go to W.
            val customAdapter = drawerBuilder.a0
            if (customAdapter == null) {
                drawerBuilder.T.adapter = drawerBuilder.W
            } else {
                drawerBuilder.T.adapter = customAdapter
            }
            // The initial position R is looked up from identifier S only while R is still 0 and S
            // is non-zero. If a header view exists and R is still 0, R becomes 1, after the header
            // container that was added ahead of the items.
            if (drawerBuilder.R == 0) {
                val selectedIdentifier = drawerBuilder.S
                if (selectedIdentifier != 0L) {
                    drawerBuilder.R = j_2.a(drawerBuilder, selectedIdentifier)
                }
            }
            if (drawerBuilder.D != null && drawerBuilder.R == 0) {
                drawerBuilder.R = 1
            }
            drawerBuilder.W.d()
            drawerBuilder.W.b(drawerBuilder.R, false)
            drawerBuilder.W.x = d.m.c.k(drawerBuilder)
            drawerBuilder.W.z = d.m.c.l_2(drawerBuilder)
            val recycler = drawerBuilder.T
            recycler?.scrollToPosition(0)
            // Restores the saved selection. The key suffix depends on c: _selection or
            // _selection_appended. The matching sticky-footer key is read with -1 when absent.
            val savedState = drawerBuilder.p0
            if (savedState != null) {
                if (!drawerBuilder.c) {
                    drawerBuilder.W.a(savedState, "_selection")
                    j_2.a(drawerBuilder, drawerBuilder.p0.getInt("bundle_sticky_footer_selection", -1), null)
                } else {
                    drawerBuilder.W.a(savedState, "_selection_appended")
                    j_2.a(drawerBuilder, drawerBuilder.p0.getInt("bundle_sticky_footer_selection_appended", -1), null)
                }
            }
            // When P and i0 are both set, i0 is called for the first selected position, or for -1
            // when nothing is selected.
            if (drawerBuilder.P && drawerBuilder.i0 != null) {
                val position: Int
                if (drawerBuilder.W.f().size == 0) {
                    position = -1
                } else {
                    position = drawerBuilder.W.f().iterator().next() as Int
                }
                drawerBuilder.i0.onItemClick(null, position, drawerBuilder.b().g(position) as IDrawerItem<*, *>)
            }
        }
        // The finished object is also linked back into the header's Y.
        val builtDrawer = d.m.c.d_2(drawerBuilder)
        val attachedHeader = drawerBuilder.x
        if (attachedHeader != null) {
            attachedHeader.a.Y = builtDrawer
        }
        val drawerState = drawerBuilder.p0
        if (drawerState != null && drawerState.getBoolean("bundle_drawer_content_switched", false)) {
            drawerBuilder.x.a.a(drawerBuilder.d)
        }
        // With l0 set, the drawer opens once and navigation_drawer_learned is saved, which stops
        // it opening on later builds. Otherwise, with m0 set, it opens whenever
        // navigation_drawer_dragged_open is false, and a d.m.c.e listener holding the preferences
        // is attached.
        val prefsActivity = drawerBuilder.d
        if (prefsActivity != null && drawerBuilder.p != null) {
            val preferences = PreferenceManager.getDefaultSharedPreferences(prefsActivity)
            if (drawerBuilder.l0 && !preferences.getBoolean("navigation_drawer_learned", false)) {
                drawerBuilder.p.openDrawer(drawerBuilder.q)
                val editor = preferences.edit()
                editor.putBoolean("navigation_drawer_learned", true)
                editor.apply()
            } else if (drawerBuilder.m0 && !preferences.getBoolean("navigation_drawer_dragged_open", false)) {
                drawerBuilder.p.openDrawer(drawerBuilder.q)
                drawerBuilder.p.addDrawerListener(d.m.c.e(drawerBuilder, preferences))
            }
        }
        if (!drawerBuilder.c && drawerBuilder.n0) {
            val miniDrawer = d.m.c.n_2()
            miniDrawer.c = drawerBuilder.x
            drawerBuilder.o0 = miniDrawer
        }
        // The slider is added at index 1 of the drawer layout, after the content view moved in at
        // index 0.
        drawerBuilder.d = null
        drawerBuilder.q.id = com.mikepenz.materialdrawer.R.id.material_drawer_slider_layout
        drawerBuilder.p.addView(drawerBuilder.q, 1)
        // Both fields get the same built object.
        drawerSelectionHelper = builtDrawer
        drawerController = builtDrawer

        // The account header's title, when present, is set to size 20 in unit 2 and then passed to
        // m.a0.l_2.b with 0.
        val tvTitle = drawer?.a?.U?.findViewById<View>(R.id.title) as? TextView

        tvTitle?.setTextSize(2, 20f)

        if (tvTitle != null) {
            m.a0.l_2.b(tvTitle, 0)
        }

        return view
    }

    /**
     * Rebuilds the header profiles from the given accounts. It clears V, reuses or creates cached
     * items, and appends them in list order. It then selects the current account's item and shows
     * the online dot only for ONLINE. Finally it reloads the avatars for the three profile slots.
     * With an empty list, nothing is selected and the dot keeps its previous visibility.
     */
    override fun updateAccountDrawer(accounts: List<Account>) {
        val header = drawer!!
        val headerSource = header.a
        headerSource.V = null
        headerSource.c()
        header.a.b()
        val currentAccount = SecuriumAccountManager.getInstance().currentAccount

        val profiles = arrayOfNulls<AccountDrawerItem>(accounts.size)
        var currentAccountItem: AccountDrawerItem? = null
        for (i in profiles.indices) {
            val account = accounts[i]
            // Example: a JID hash of -7 gives key 7, the same key on every refresh, so the cached
            // item is reused and only its account is replaced.
            val key = Math.abs(account.getJid().hashCode()).toLong()

            var item: AccountDrawerItem? = profileItems.get(key)
            if (item == null) {
                item = AccountDrawerItem()
                item.setAccount(account)
                profileItems.put(key, item)
            } else {
                item.setAccount(account)
            }

            profiles[i] = item

            // If several accounts share a bare JID, the last one in the list becomes the current
            // item.
            if (account.getJid().toBareJid() == currentAccount.getJid().toBareJid()) {
                currentAccountItem = profiles[i]
            }
        }

        val dw = drawer!!
        val profileSource = dw.a
        // Creates the list if it is still null after the clearing above.
        if (profileSource.V == null) {
            profileSource.V = ArrayList()
        }
        Collections.addAll(dw.a.V, *profiles)
        val updatedSource = dw.a
        updatedSource.c()
        updatedSource.b()
        if (updatedSource.o) {
            updatedSource.a()
        }

        // With no matching account, no profile is selected and the online dot is left untouched.
        if (currentAccountItem != null) {
            drawer!!.a(currentAccountItem)

            val dotView = drawer?.a?.U?.findViewById<View>(R.id.action_circle)
            if (currentAccountItem.account.connectionState == XmppConnection.ConnectionState.ONLINE) {
                dotView?.visibility = View.VISIBLE
            } else {
                dotView?.visibility = View.GONE
            }
        }

        // Each slot reloads only if it carries an account tag.
        updateProfileBadge(R.id.material_drawer_profile_top)
        updateProfileBadge(R.id.material_drawer_profile_bottom_first)
        updateProfileBadge(R.id.material_drawer_profile_bottom_second)
    }

    /**
     * Shows progress before starting the login, which runs on the IO scheduler. No observeOn is
     * applied, so onLoginSuccess and onLoginError run on whatever thread the login emits on.
     */
    override fun login(account: Account, password: String?) {
        val presenter = presenter
        presenter.view.showLoginProgress()

        val disposable = SecuriumAccountManager.getInstance().login(account, password, true)
                .subscribeOn(Schedulers.io())
                .subscribe({ result -> presenter.onLoginSuccess(account, password, result) }, { throwable -> presenter.onLoginError(account, throwable) })

        // The subscription is added to the presenter's disposables rather than the fragment's, so
        // the presenter's disposables own its lifetime.
        presenter.disposables.add(disposable)
    }

    /**
     * Requires the fragment to be attached, since parentActivity throws otherwise.
     */
    override fun showError(e: Throwable?) {
        Toast.makeText(parentActivity, e?.localizedMessage, Toast.LENGTH_LONG).show()
    }

    /**
     * Example: count 3 shows the badge with "3", while 0 or a negative count hides it.
     */
    override fun updateUnreadCount(count: Int) {
        val tab = tabLayout.getTabAt(0)
        if (tab != null) {
            if (count > 0) {
                setTabBadge(tab, count.toString())
            } else {
                setTabBadge(tab, null)
            }
        }
    }

    /**
     * The cast requires the host to be a MainActivity and throws in any other host. The activity
     * is notified before the dialog is dismissed.
     */
    override fun showLoginSuccess(account: Account) {
        val activity = parentActivity as MainActivity
        activity.onAccountLoggedIn()

        dialog?.dismiss()
    }

    /**
     * A wrong username or password keeps the dialog for another try: it re-enables the button and
     * retitles it, or opens a new dialog if the old one is gone. Any other error restores the
     * header selection to the current account and closes the dialog.
     */
    override fun showLoginError(account: Account, error: LoginError) {
        Toast.makeText(parentActivity, error.getMessage(), Toast.LENGTH_SHORT).show()
        if (error.type == LoginError.LoginErrorType.WRONG_USERNAME_OR_PASSWORD) {
            val currentDialog = dialog
            if (currentDialog != null) {
                currentDialog.getActionButton(WhichButton.POSITIVE).isEnabled = true
                currentDialog.setTitle(R.string.login_error_title)
            } else {
                dialogRef = LoginDialog.show(parentActivity, account, this)
            }
        } else {
            selectCurrentAccountProfile()
            dialog?.dismiss()
        }
    }

    /**
     * A null text hides the counter, and any non-null text shows it. A tab without a custom view
     * or a counter view is left unchanged.
     */
    fun setTabBadge(tab: TabLayout.Tab, text: CharSequence?) {
        val tabView = tab.customView
        val counter = tabView?.findViewById<TextView>(R.id.counter)
        if (counter != null) {
            if (text != null) {
                counter.text = text
                counter.visibility = View.VISIBLE
            } else {
                counter.visibility = View.GONE
            }
        }
    }

    /**
     * Handles header profile clicks and ignores any profile that is not an AccountDrawerItem. An
     * account that needs a password opens LoginDialog and keeps its weak reference; otherwise the
     * presenter switches accounts directly. Every path returns false.
     */
    inner class ProfileClickListener : d.m.c.a.b {

        override fun a(view: View, profile: IProfile<*>, current: Boolean): Boolean {
            if (profile is AccountDrawerItem) {
                val account = profile.account

                // getParentActivity returns the same object as parentActivity and throws the same
                // way when detached.
                if (LoginDialog.isPasswordRequired(getParentActivity(this@MainFragment), account)) {
                    dialogRef = LoginDialog.show(parentActivity, account, this@MainFragment)
                } else {
                    presenter.selectAccount(account)
                }
            }
            return false
        }
    }

    companion object {

        /** The companion itself, as Java callers name it (MessageStanzaHandler: MainFragment.companion.current()). */
        @JvmField
        val companion = this

        /** The resumed MainFragment, as currentInstance. */
        fun current(): WeakReference<MainFragment>? = instanceRef

        /**
         * Returns the same reference as current(): null while paused or before the first resume.
         */
        val currentInstance: WeakReference<MainFragment>?
            get() = instanceRef

        /**
         * Set in onResume and cleared in onPause. It is held weakly so this static field does not
         * keep a destroyed fragment.
         */
        private var instanceRef: WeakReference<MainFragment>? = null

        /**
         * Reuses a fragment already tagged invite_login_fragment or creates a new
         * InviteSendFragment. It sets a slide enter transition on Lollipop and later, calls
         * drawerSelectionHelper.a(), and stops if the fragment is already added. Otherwise it adds
         * the fragment to fragment_container, hides MainTabFragment when isBigTab is false, and
         * pushes the transaction onto the back stack, so Back undoes the add and the hide
         * together.
         */
        @JvmStatic
        fun showInviteFragment(mainFragment: MainFragment) {
            // A detached fragment has no fragment manager, so the method returns without doing
            // anything.
            val manager = mainFragment.fragmentManager ?: return

            val fragment = manager.findFragmentByTag("invite_login_fragment") ?: InviteSendFragment.newInstance()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The transition is set before the isAdded check, so an existing fragment also
                // gets a new Slide.
                fragment.enterTransition = Slide()
            }

            mainFragment.drawerSelectionHelper?.a()
            if (fragment.isAdded) return

            val transaction = manager.beginTransaction()
                    .add(R.id.fragment_container, fragment, "invite_login_fragment")
            if (!mainFragment.resources.getBoolean(R.bool.isBigTab)) {
                val mainTabFragment = manager.findFragmentByTag("MainTabFragment")
                if (mainTabFragment != null) {
                    transaction.hide(mainTabFragment)
                }
            }
            transaction.addToBackStack(null as String?)
            transaction.commit()
        }

        /**
         * Static wrapper for Java callers. It throws when the fragment is detached.
         */
        @JvmStatic
        fun getParentActivity(mainFragment: MainFragment): AppCompatActivity {
            return mainFragment.parentActivity
        }

        /**
         * Static wrapper for Java callers. It has the same side effects as buildLockItem,
         * including the drawer update when the item already exists.
         */
        @JvmStatic
        fun getLockItem(mainFragment: MainFragment): d.m.c.r.o_2? {
            return mainFragment.buildLockItem()
        }

        /**
         * Static wrapper for Java callers. It needs a context and creates or refreshes the item.
         */
        @JvmStatic
        fun buildAutoLogoutItem(mainFragment: MainFragment): d.m.c.r.l_2 {
            return mainFragment.buildAutoLogoutItem()
        }

        /**
         * Reuses a dialog found under about_fragment when it is an AboutDialog; otherwise it
         * creates one with the about title and URL strings. The dialog is shown under the same tag
         * either way.
         */
        @JvmStatic
        fun showAboutDialog(mainFragment: MainFragment) {
            val fm = mainFragment.parentActivity.supportFragmentManager

            val existing = fm.findFragmentByTag("about_fragment")
            var aboutDialog: DialogFragment? = existing as? AboutDialog
            if (aboutDialog == null) {
                aboutDialog = AboutDialog.newInstance(mainFragment.getString(R.string.about),
                        mainFragment.getString(R.string.settings_about_url))
            }
            aboutDialog.show(fm, "about_fragment")
        }

        /**
         * Requires the host to be a BaseActivity; the cast throws otherwise.
         */
        @JvmStatic
        fun lockSession(mainFragment: MainFragment) {
            val appCompatActivity = mainFragment.parentActivity
            m.a0.l_2.c(appCompatActivity as BaseActivity)
        }
    }
}
