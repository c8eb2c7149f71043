/*
 * Turns an Account into a profile row for the navigation drawer. setAccount copies the account's
 * id, unread count, display name and product id into the item, and bindView later draws a badge,
 * avatar and text styling from those fields. getIdentifier and equals both derive from the account
 * id, so two items built for the same account compare equal. setAccount must run before bindView,
 * because bindView hands the stored account to the avatar loader.
 */
package app.drawer.item;

import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tordevia.swiss.securium.R;
import com.tordevia.swiss.securium.model.room.Account;

import com.mikepenz.materialdrawer.holder.ImageHolder;
import com.mikepenz.materialdrawer.holder.StringHolder;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;

import java.util.List;

import m.a0.l_2;

import app.alerts.AvatarLoader;

public class AccountDrawerItem extends ProfileDrawerItem {

    public int unreadCount;
    public String identifier;
    public Account account;

    public AccountDrawerItem setAccount(@NonNull Account account) {
        // @NonNull is not enforced at run time, so this check makes a null account fail here
        // rather than later in bindView.
        if (account == null) {
            throw new RuntimeException("null account passed to  Drawer");
        }
        this.account = account;
        identifier = account.accountId;
        unreadCount = account.notificationNumber;

        name = new StringHolder(account.getDisplayName());
        nameShown = true;
        email = new StringHolder(account.productID);
        icon = new ImageHolder(R.drawable.ic_dashboard_black_24dp);

        return this;
    }

    @Override
    public long getIdentifier() {
        // Items without an id all report -1; otherwise the id's string hash is folded to a
        // non-negative long.
        return identifier != null ? Math.abs(identifier.hashCode()) : -1;
    }


    @Override
    public int getLayoutRes() {
        return R.layout.item_switch_view;
    }

    @Override
    public void bindView(ProfileDrawerItem.ViewHolder viewHolder, List payloads) {
        super.bindView(viewHolder, payloads);

        TextView notificationEvents = viewHolder.itemView.findViewById(R.id.item_switch_number_of_events_badge);
        // The badge view is optional in the layout, so rows without it simply skip the count.
        if (notificationEvents != null) {
            if (unreadCount > 0) {
                // Counts of 1 to 99 are shown as digits, for example 7 shows "7", while 250 shows
                // the notification_limit text; zero or negative hides the badge.
                if (unreadCount < 100) {
                    notificationEvents.setText(String.valueOf(unreadCount));
                } else notificationEvents.setText(R.string.notification_limit);
                notificationEvents.setVisibility(View.VISIBLE);
            } else {
                notificationEvents.setVisibility(View.GONE);
            }
        }

        ImageView itemImage = viewHolder.itemView.findViewById(R.id.drawer_avatar);
        AvatarLoader.instance.loadAccountAvatar(account, itemImage, false);
        TextView name = viewHolder.itemView.findViewById(R.id.drawer_title);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        l_2.b(name, 0);

        TextView product = viewHolder.itemView.findViewById(R.id.drawer_description);
        product.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        product.setTextColor(product.getResources().getColor(R.color.grey_400));
    }

    @Override
    public boolean equals(Object obj) {
        // Equality rests only on the derived identifier, not on name or count.
        return obj instanceof AccountDrawerItem && getIdentifier() == ((AccountDrawerItem) obj).getIdentifier();
    }
}
