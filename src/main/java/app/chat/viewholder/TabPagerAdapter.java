/*
 * Supplies one fragment per entry in tabs, creating a new fragment for the tab's value in getItem.
 * It keeps weak references to the instances the pager actually attaches, so callers can reach them
 * through getFragment. Page titles come from string resources through Tab.getTitle.
 */
package app.chat.viewholder;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.tordevia.swiss.securium.R;

import app.contacts.select.ShareFragment;
import app.settings.SettingsFragment2;
import app.ui.history.HistoryFragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.lang.ref.WeakReference;

public class TabPagerAdapter extends FragmentPagerAdapter {

    public Context context;

    public enum Tab {HISTORY("History"), CONTACTS("Contacts"), SETTINGS("Settings");
        Tab(String settings) {

        }

        public String getTitle(Context context) {
            switch (this) {
                case CONTACTS: return context.getString(R.string.title_activity_contact_select);
                case HISTORY: return context.getString(R.string.title_activity_history);
                case SETTINGS: return context.getString(R.string.title_activity_settings);
                default: return "";
            }
        }
    }

    public Tab[] tabs;

    public SparseArray<WeakReference<Fragment>> fragmentRefs;

    public TabPagerAdapter(Context context, FragmentManager fm, Tab[] tabs) {
        super(fm);
        this.context = context;
        this.tabs = tabs;

        fragmentRefs = new SparseArray<>();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // The reference is recorded here rather than in getItem because the base class can reuse
        // an existing fragment without calling getItem. Holding it weakly lets a destroyed
        // fragment be collected.
        fragmentRefs.put(position, new WeakReference<>(fragment));

        return fragment;
    }

    @Override
    public Fragment getItem(int position) {

        switch (tabs[position]) {
            case HISTORY:
                return new HistoryFragment();
            case CONTACTS:
                return new ShareFragment();
            case SETTINGS:
                return new SettingsFragment2();
        }

        return null;
    }

    public Fragment getFragment(int position) {
        WeakReference<Fragment> ref = fragmentRefs.get(position);
        // Returns null both for a position never instantiated and for one whose fragment has been
        // collected.
        if (ref != null) return ref.get();

        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // Titles follow position, not tabs: position 0 always gets the history title whatever
        // tabs[0] holds, and positions past 2 get an empty string.
        switch (position) {
            case 0: return Tab.HISTORY.getTitle(context);
            case 1: return Tab.CONTACTS.getTitle(context);
            case 2: return Tab.SETTINGS.getTitle(context);
        }

        return "";
    }

    @Override
    public int getCount() {
        return tabs.length;
    }
}
