/*
 * Supplies the one binding that gives AccountUpdateFragment its presenter. `a()` returns a list
 * holding only that binding. The binding's `b` builds an AccountUpdateDetailPresenter from the
 * fragment's bundle in `f_3`, and its `a` stores a given presenter in the fragment's `presenter`
 * field.
 */
package app.ui.account.update;

import android.os.Bundle;

import d.d.a.d_2;
import d.d.a.g;
import d.d.a.k.a;
import d.d.a.k.b;

import java.util.ArrayList;
import java.util.List;

import r.l.c.i;

public class AccountUpdatePresenterFactory extends g<AccountUpdateFragment> {

    @Override
    public List<a<AccountUpdateFragment>> a() {
        ArrayList<a<AccountUpdateFragment>> bindings = new ArrayList<>(1);
        bindings.add(new AccountUpdatePresenterBinding());
        return bindings;
    }

    public class AccountUpdatePresenterBinding extends a {
        public AccountUpdatePresenterBinding() {
            super("presenter", b.LOCAL, null, AccountUpdateDetailPresenter.class);
        }

        @Override
        public void a(Object delegated, d_2 presenter) {
            AccountUpdateFragment f = (AccountUpdateFragment) delegated;
            f.presenter = (AccountUpdateDetailPresenter) presenter;
        }

        @Override
        public d_2 b(Object delegated) {
            AccountUpdateFragment f = (AccountUpdateFragment) delegated;
            // `f_3` is read once per value; a null bundle or a null string leads to a call to
            // `i.a()` before the value is used.
            Bundle arguments = f.f_3;
            if (arguments == null) {
                i.a();
            }

            String accountId = arguments.getString("account_id");
            if (accountId == null) {
                i.a();
            }

            arguments = f.f_3;
            if (arguments == null) {
                i.a();
            }

            String contact = arguments.getString("jid");
            if (contact == null) {
                i.a();
            }

            // The new presenter is written to the fragment before it is returned, so the field is
            // filled even if `a` is never called with it.
            f.presenter = new AccountUpdateDetailPresenter(accountId, contact);
            return f.presenter;
        }
    }
}
