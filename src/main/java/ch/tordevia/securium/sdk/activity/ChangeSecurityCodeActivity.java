/*
 * Hosts a two-page ViewPager for the security code settings: page 0 shows the confirm fragment
 * with the options, and page 1 shows the change fragment. The activity implements
 * SecurityCodeOptionsListener, so the fragments' callbacks come back here to switch pages, turn
 * the code off or save a new one. The toolbar title follows the selected page, and the Up button
 * steps back one page before it closes the screen.
 */
package ch.tordevia.securium.sdk.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tordevia.swiss.securium.R;

import app.ui.binding.ToolbarPagerBinding;
import app.security.fragment.ChangeSecurityCodeFragment;
import app.security.fragment.ConfirmSecurityCodeFragment;
import app.security.lock.SecurityManager;
import app.securitycode.SecurityPrefs;
import securitycode.sdk.core.impl.ui.listener.SecurityCodeOptionsListener;

/**
 * Shows the security code options and the change page in a ViewPager.
 * Turning the security code off is handled by this activity.
 */
public class ChangeSecurityCodeActivity extends BaseActivity implements SecurityCodeOptionsListener {
    /**
     * Set in onCreate from the data-bound layout; every other method reads the pager and toolbar
     * through it, so they must not run before onCreate.
     */
    public ToolbarPagerBinding binding;
    public FragmentPagerAdapter pagerAdapter;

    @Override
    public void showChangeSecurityCodePage() {
        // Moves to page 1 with a smooth scroll; onPageSelected then sets the "change" title.
        binding.viewPager.setCurrentItem(1, true);
    }

    @Override
    public void onTurnOffRequested() {
        // Asks for confirmation first; "no" only cancels the dialog and leaves every setting as it
        // is.
        AlertDialog.Builder builder = new AlertDialog.Builder(ChangeSecurityCodeActivity.this);
        builder.setMessage(R.string.turn_off_message);
        builder.setNegativeButton(android.R.string.no, (dialog, id) -> dialog.cancel());
        builder.setPositiveButton(R.string.turn_off, (dialog, id) -> {
            SecurityPrefs.clearMasterPassword(this);
            SecurityPrefs.setHint(this, "");
            // -1 is the interval that BaseActivity treats as "no logout", so no lock timer starts
            // after this.
            SecurityPrefs.setLogoutInterval(this, -1L);
            // Passing null hands the lock screen an absent password after the master password has
            // been cleared.
            SecurityManager.getInstance().getLockScreen().logPassword(null);
            finish();
        });
        builder.create().show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_change_security_code);
        setSupportActionBar(binding.toolbar);

        // Both fragments are created once with the adapter and kept in its fields, so getItem
        // returns the same instance for its position each time it is called.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            // View #0
            ConfirmSecurityCodeFragment confirmFragment = new ConfirmSecurityCodeFragment();

            // View #1
            ChangeSecurityCodeFragment changeFragment = new ChangeSecurityCodeFragment();

            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 1:  // same as default

                    case 0:  // same as default

                    default:
                        // Every position falls through to this line: 1 gives the change fragment,
                        // and any other value, including 0, gives the confirm fragment.
                        return position == 1 ? changeFragment : confirmFragment;
                }
            }

            @Override
            public int getCount() {
                // Must match the number of pages getItem can serve; a larger count would repeat
                // the confirm fragment.
                return 2;
            }
        };

        binding.viewPager.setAdapter(pagerAdapter);

        binding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        // Positions other than 0 and 1 leave the title unchanged.
                        getSupportActionBar().setTitle(R.string.security_code_options);
                        break;
                    case 1:
                        getSupportActionBar().setTitle(R.string.change_security_code);
                        break;
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up on page 0 closes the activity, while Up on page 1 returns to page 0; the event still
        // goes on to the superclass after this.
        if (item.getItemId() == android.R.id.home) {
            int currentItem = binding.viewPager.getCurrentItem();
            switch (currentItem) {
                case 0:
                    finish();
                    break;
                case 1:
                    binding.viewPager.setCurrentItem(0);
                    break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSecurityCodeChanged(String password, String hint) {
        // Stores the new password and hint, and gives the lock screen the same password before
        // closing.
        SecurityPrefs.setMasterPassword(this, password);
        SecurityPrefs.setHint(this, hint);
        SecurityManager.getInstance().getLockScreen().logPassword(password);
        finish();
    }
}
