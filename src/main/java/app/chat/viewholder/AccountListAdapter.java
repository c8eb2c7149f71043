/*
 * Binds a list of Account rows into the li_account layout, showing each account's avatar and two
 * text labels and marking the one whose accountId matches selectedJid. The holder caches the row's
 * views once, when the row is created. Binding then reads the account by position and shows either
 * the selection mark or an unread badge. setSelectedJid only stores the id and triggers no redraw,
 * so callers must notify the adapter themselves.
 */
package app.chat.viewholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.alerts.AvatarLoader;

import com.tordevia.swiss.securium.R;
import com.tordevia.swiss.securium.model.room.Account;

import java.util.List;

public class AccountListAdapter extends BaseRecyclerAdapter<Account> {

    public List<Account> accounts;
    public String selectedJid;

    public static class AccountViewHolder extends RecyclerView.ViewHolder {
        public TextView jid, name, badge;
        public ImageView avatar;
        public View selectedMark;

        public AccountViewHolder(View view) {
            super(view);
            this.avatar = view.findViewById(R.id.avatar);
            this.jid = view.findViewById(R.id.account_jid);
            this.name = view.findViewById(R.id.account_name);
            this.selectedMark = view.findViewById(R.id.selected_mark);
            this.badge = view.findViewById(R.id.number_badge);
        }
    }

    public AccountListAdapter(List<Account> accounts) {
        this.accounts = accounts;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        AccountViewHolder accountViewHolder = (AccountViewHolder) holder;
        super.onBindViewHolder(accountViewHolder, i);
        Account acc = accounts.get(i);
        AvatarLoader.INSTANCE.loadAccountAvatar(acc, accountViewHolder.avatar, false);

        accountViewHolder.name.setText(acc.getProductID());
        accountViewHolder.jid.setText(acc.getDisplayName());

        // TextUtils.equals treats two nulls as equal, so an account with a null accountId shows as
        // selected while selectedJid is still null. The selected row never shows a badge. Other
        // rows show it only for a count above zero: 3 shows "3", and 0 hides the badge.
        if (TextUtils.equals(acc.accountId, selectedJid)) {
            accountViewHolder.selectedMark.setVisibility(View.VISIBLE);
            accountViewHolder.badge.setVisibility(View.GONE);
        } else {
            accountViewHolder.selectedMark.setVisibility(View.GONE);
            if (acc.getNotificationNumber() > 0) {
                accountViewHolder.badge.setVisibility(View.VISIBLE);
                accountViewHolder.badge.setText(String.valueOf(acc.getNotificationNumber()));
            } else accountViewHolder.badge.setVisibility(View.GONE);
        }
    }

    @Override
    public Account d(int i) {
        return accounts.get(i);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = (View) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.li_account, viewGroup, false);
        return new AccountViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }

    /**
     * Rows already bound keep their old mark until they are bound again.
     */
    public void setSelectedJid(String selectedJid) {
        this.selectedJid = selectedJid;
    }
}
