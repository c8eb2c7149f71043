/*
 * Sets AccountsFragment.listView to the R.id.list view when constructed, and fails if that view is
 * missing or not a RecyclerView. unbind() leaves the field set.
 */
package com.tordevia.swiss.securium.fragments.account;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tordevia.swiss.securium.R;

public class AccountsFragment_ViewBinding implements Unbinder {
    public AccountsFragment_ViewBinding(AccountsFragment fragment, View source) {
        fragment.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
    }
}
