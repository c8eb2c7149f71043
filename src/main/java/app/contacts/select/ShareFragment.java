/*
 * Shows the contact list in one of two modes chosen by the "is_share" argument: browsing, where a
 * tapped contact is opened and an options menu toggles its favorite flag, or sharing, where a tap
 * asks for confirmation and then sends OTP or text data to that contact. onCreateView hands the
 * pager container to a TabController that renders the contacts, while the presenter set by
 * SharePresenterProvider loads data and calls back through the ShareView methods. The toolbar
 * carries a search menu and a mode Spinner whose position is forwarded to the TabController. share
 * must run before the presenter is created, since the provider picks the presenter class from
 * isShare.
 */
package app.contacts.select;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.tordevia.swiss.securium.BaseActivity;
import com.tordevia.swiss.securium.R;

import app.alerts.ContextMenuHelper;
import chat.message.model.ChatConversation;
import chat.message.model.Contact;
import app.presence.ChatStateStore;
import d.a.a.a.s0.LocaleHelper;
import app.settings2.SettingsHolder;
import app.base.ToolbarFragment;
import app.ui.ToolbarHost;
import app.ui.main.MainNavigator;
import app.security.lock.SecurityManager;
import app.securitycode.SecurityPrefs;

import m.a0.l_2;
import io.reactivex.disposables.Disposable;

import kotlin.Unit;

import java.util.List;

public class ShareFragment extends ToolbarFragment implements ShareView, TabController.Listener, ToolbarHost, SearchView.OnQueryTextListener {
    public SearchView searchView;
    /**
     * Null until setupToolbar creates it; configureMenu checks for this.
     */
    public Spinner modeSpinner;
    /**
     * Assigned by the provider binding: a SelectContactPresenter in share mode, otherwise a
     * ContactPresenter; the casts in onContactClicked and onContactOptions depend on this.
     */
    public ContactListPresenter presenter;
    public TabController tabController = new TabController();

    /**
     * Stored under "share_type" by share; it picks the confirmation text and is passed to the
     * presenter's send.
     */
    public enum ShareType {
        OTP,
        TEXT
    }

    public final boolean isShare() {
        // With no arguments at all the fragment counts as browsing, not sharing.
        return this.getArguments() != null && this.getArguments().getBoolean("is_share", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts, container, false);
        TabController tabController = this.tabController;
        FragmentActivity activity = getActivity();
        ViewGroup pager = (ViewGroup) view.findViewById(R.id.pager);
        // The context, container and listener are set before createViews, and it starts from an
        // empty list with progress and error hidden, so the first updateViews draws an empty
        // pager.
        tabController.context = activity;
        tabController.container = pager;
        tabController.listener = this;
        tabController.progressVisible = false;
        tabController.errorVisible = false;
        tabController.contacts = java.util.Collections.emptyList();
        tabController.createViews();
        tabController.updateViews();
        this.tabController.onRetryListener = () -> {
            // Once the fragment is detached the retry only clears the loading state instead of
            // asking the presenter to reload the account.
            if (!isAdded()) {
                this.tabController.setLoading(false);
            } else {
                this.presenter.retryAccountLoad();
            }
        };
        this.searchView = (SearchView) view.findViewById(R.id.searchView);
        this.searchView.setOnQueryTextListener(this);
        // Closing hides the search field; returning false still lets SearchView run its own close
        // handling.
        this.searchView.setOnCloseListener(() -> {
            this.searchView.setVisibility(View.GONE);
            return false;
        });
        Activity context = getActivity();
        // The searchable configuration is looked up for the hosting activity's component.
        this.searchView.setSearchableInfo(((SearchManager) context.getSystemService(Context.SEARCH_SERVICE)).getSearchableInfo(context.getComponentName()));
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add:
                // The add action does not add a contact here; it only asks SecurityManager to
                // require the security code for the hosting activity.
                SecurityManager.getInstance().requireSecurityCode((AppCompatActivity) getActivity());
                return true;
            case R.id.action_search:
                // The search action toggles the field: when visible it is collapsed and hidden,
                // otherwise it is expanded and shown.
                if (this.searchView.getVisibility() == View.VISIBLE) {
                    this.searchView.setIconified(true);
                    this.searchView.setVisibility(View.GONE);
                } else {
                    this.searchView.setIconified(false);
                    this.searchView.setVisibility(View.VISIBLE);
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void configureMenu(final Menu menu) {
        // Does nothing until setupToolbar has created the spinner.
        if (this.modeSpinner != null) {
            this.modeSpinner.getBackground().setColorFilter(-1, PorterDuff.Mode.SRC_ATOP);
            // Position 0 is chat, 1 favorites and 2 all; this order must match the mode numbers
            // chosen below and the fixed count of 3.
            final String[] labels = new String[]{LocaleHelper.resources.getString(R.string.chat), LocaleHelper.resources.getString(R.string.favs), LocaleHelper.resources.getString(R.string.all)};
            // Same two-style rendering as LabelAdapter, but over the labels built here.
            this.modeSpinner.setAdapter(new SpinnerAdapter() {
                public final TextView createItemView(View cView, ViewGroup parent) {
                    if (cView == null) {
                        cView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
                    }
                    return (TextView) cView;
                }

                @Override
                public View getDropDownView(int position, View cView, ViewGroup parent) {
                    TextView view = createItemView(cView, parent);
                    view.setTextColor(-16777216);
                    view.setBackgroundColor(-1);
                    view.setText(labels[position]);
                    view.setTextSize(2, 16.0f);
                    l_2.b(view, 0);
                    return view;
                }

                @Override
                public View getView(int position, View cView, ViewGroup parent) {
                    TextView view = createItemView(cView, parent);
                    view.setLines(1);
                    view.setPadding(0, 0, 0, 0);
                    view.setTextSize(2, 19.0f);
                    l_2.b(view, 0);
                    view.setTextColor(-1);
                    view.setBackgroundColor(0);
                    view.setText(labels[position]);
                    return view;
                }

                @Override
                public int getItemViewType(int position) {
                    return 0;
                }

                @Override
                public int getViewTypeCount() {
                    return 1;
                }

                @Override
                public boolean hasStableIds() {
                    return false;
                }

                @Override
                public int getCount() {
                    return 3;
                }

                @Override
                public Object getItem(int position) {
                    return null;
                }

                @Override
                public long getItemId(int position) {
                    return 0;
                }

                @Override
                public boolean isEmpty() {
                    return false;
                }

                @Override
                public void registerDataSetObserver(DataSetObserver observer) {
                }

                @Override
                public void unregisterDataSetObserver(DataSetObserver observer) {
                }
            });
            // The grouped setting wins over favorites: grouped on gives 2 whatever favorites is,
            // grouped off with favorites on gives 1, and both off give 0.
            int mode = 0;
            if (SettingsHolder.getGlobalInstance().isShowGroupedContacts()) {
                mode = 2;
            } else if (SettingsHolder.getGlobalInstance().isShowFavoriteContacts()) {
                mode = 1;
            }
            this.modeSpinner.setSelection(mode, false);
            // The selection listener is attached in a posted runnable, so it is set only after the
            // setSelection above has run.
            this.modeSpinner.post(new Runnable() {
                public void run() {
                    ShareFragment.this.modeSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(ShareFragment.this));
                }
            });
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing alone starts no search; only a submitted query reaches search.
        return false;
    }

    @Override
    public void search(String query) {
        // The query is always stored on the presenter, but a load starts only once an account is
        // present.
        this.presenter.query = query;
        if (this.presenter.account != null) {
            this.presenter.loadContacts();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        search(query);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs once a master password exists and the stored setting is below 2; raising it to 2
        // makes later resumes skip the fingerprint and logout-interval writes.
        if (SecurityPrefs.hasMasterPassword(requireContext()) && SettingsHolder.getGlobalInstance().getIntSetting() < 2) {
            SettingsHolder.getGlobalInstance().setIntSetting(2);
            SecurityPrefs.setUseFingerprint(requireContext(), true);
            SecurityPrefs.setLogoutInterval(requireContext(), 600000L);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Mirrors the shared loading flag into the tab controller on the main thread; the
        // subscription goes into the inherited disposables collection.
        Disposable disposable = ChatStateStore.getInstance().loadingSubject.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(loading -> {
            this.tabController.setLoading(loading.booleanValue());
        });
        disposables.add(disposable);
    }

    @Override
    public void showProgress(boolean progress) {
        this.tabController.setLoading(progress);
    }

    @Override
    public void showConversation(ChatConversation chatConversation) {
        // The host activity is cast to BaseActivity, so this needs that kind of host.
        l_2.a((BaseActivity) getActivity(), chatConversation);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getToolbar().setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        // The back arrow navigates only when the host implements MainNavigator; any other host
        // ignores the click.
        getToolbar().setNavigationOnClickListener((View v) -> {
            FragmentActivity activity = getActivity();
            if (activity instanceof MainNavigator) {
                ((MainNavigator) activity).navigateBack();
            }
        });
    }

    @Override
    public void setupToolbar(Toolbar toolbar) {
        // The menu is cleared before inflating so repeated calls do not stack menu items, but each
        // call adds another Spinner to the toolbar and replaces the modeSpinner reference.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_search);
        this.modeSpinner = new Spinner(getContext());
        toolbar.addView(this.modeSpinner);
    }

    @Override
    public void showContacts(List<Contact> contacts) {
        this.tabController.setContacts(contacts);
    }

    @Override
    public void showError(Throwable throwable) {
        Toast.makeText(getActivity(), throwable.getLocalizedMessage(), Toast.LENGTH_LONG).show();
    }

    public void share(ShareType shareType, String data) {
        Bundle bundle;
        // Existing arguments are reused so any keys already present are kept alongside the three
        // share keys.
        if (this.getArguments() == null) {
            bundle = new Bundle();
        } else {
            bundle = this.getArguments();
        }
        bundle.putBoolean("is_share", true);
        bundle.putSerializable("share_type", shareType);
        bundle.putString("share_data", data);
        setArguments(bundle);
    }

    @Override
    public void onContactClicked(final Contact c) {
        if (isShare()) {
            BaseActivity activity = (BaseActivity) getActivity();
            String message;
            // Any share type other than OTP, including TEXT, gets the text confirmation message.
            ShareType shareType = this.getArguments() != null ? (ShareType) this.getArguments().getSerializable("share_type") : null;
            String name = c.getName();
            switch (shareType) {
                case OTP:
                    message = LocaleHelper.resources.getString(R.string.confirm_share_totp_to_contact, name);
                    break;
                default:
                    message = LocaleHelper.resources.getString(R.string.confirm_share_text_to_contact, name);
                    break;
            }
            l_2.c(activity, message, activity.getString(17039370), activity.getString(17039360), (dialog1, which) -> {
                // The arguments are read again when the button is pressed, so a later share call
                // changes what is sent; only SelectContactPresenter has send, which the provider
                // guarantees in share mode.
                if (which == -1) {
                    ShareType t = this.getArguments() != null ? (ShareType) this.getArguments().getSerializable("share_type") : null;
                    String shareData = this.getArguments() != null ? this.getArguments().getString("share_data") : null;
                    ((SelectContactPresenter) this.presenter).send(c, t, shareData);
                }
            });
        } else {
            // In browse mode the tab marks the contact as selected before the presenter opens it.
            this.tabController.tab.selectContact(c);
            this.presenter.openContact(c);
        }
    }

    @Override
    public void onContactOptions(View view, final Contact c) {
        // The options menu is offered only while the fragment is attached and not sharing.
        if (isAdded() && !isShare()) {
            BaseActivity activity = (BaseActivity) getActivity();
            int flagResource;
            Drawable flagIcon;
            // The first entry's label and icon follow the current flag: a favorite offers clearing
            // it, any other contact offers adding it.
            if (c.isFavorite) {
                flagResource = R.string.clear_flag;
                flagIcon = androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.ic_remove_from_favorites);
            } else {
                flagResource = R.string.add_to_favorites;
                flagIcon = androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.ic_flag_24dp);
            }
            ContextMenuHelper.PopupHelper.showTextMenu(activity, new int[]{flagResource, R.string.contact_option_cancel}, new Drawable[]{flagIcon, null}, (View v, Integer which) -> {
                // Index 0 is the flag entry, so only it toggles the flag; the cancel entry at
                // index 1 just closes the menu.
                if (which.intValue() == 0) {
                    ((ContactPresenter) this.presenter).setContactFlag(c, !c.isFavorite);
                }
                return Unit.INSTANCE;
            });
        }
    }

    @Override
    public void configureToolbar(Toolbar toolbar) {
        setupToolbar(toolbar);
    }
}
