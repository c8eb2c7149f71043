/*
 * Declares the single presenter field of ProfileFragment and how that presenter is built, assigned
 * and tagged. The outer a() returns a one-element list holding a ProfilePresenterField. That
 * field's b() reads the fragment's "id" argument, builds a ProfilePresenter from it and stores it
 * in the fragment. Its two-argument a() casts a presenter and assigns it to the fragment's field,
 * and its one-argument a() returns the fragment's presenter tag as text.
 */
package app.profile;

import d.d.a.d_2;
import d.d.a.g;
import d.d.a.k.b;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import r.l.c.i;

public class ProfilePresenterBinder extends g<ProfileFragment> {

    @Override
    public List<d.d.a.k.a<ProfileFragment>> a() {

        List<d.d.a.k.a<ProfileFragment>> list = new ArrayList<>(1);
        list.add(new ProfilePresenterField());
        return list;
    }

    public class ProfilePresenterField extends d.d.a.k.a<ProfileFragment> {

        public ProfilePresenterField() {
            super("presenter", b.LOCAL, null, ProfilePresenter.class);
        }

        @Override
        public void a(@NonNull ProfileFragment target, @NonNull d_2 presenter) {
            target.presenter = (ProfilePresenter) presenter;
        }

        @Nullable
        @Override
        public d_2 b(@NonNull ProfileFragment delegateHost) {
            Bundle bundle = delegateHost.getArguments();

            // Missing arguments or a missing "id" never reach the constructor: i.a() is called,
            // and if it returns, throw null raises a NullPointerException.
            if (bundle == null) {
                i.a();
                throw null;
            }

            String id = bundle.getString("id");
            if (id == null) {
                i.a();
                throw null;
            }
            i.a(id, "arguments!!.getString(\"id\")!!");

            // The new presenter is written into the fragment as well as returned, so the
            // fragment's field is set even before the two-argument a() assigns it.
            delegateHost.presenter = new ProfilePresenter(id);

            ProfilePresenter profilePresenter = delegateHost.presenter;
            if (profilePresenter == null) {
                i.b("presenter");
                throw null;
            }
            return profilePresenter;
        }

        @NonNull
        @Override
        public String a(@NonNull ProfileFragment delegateHost) {
            // String.valueOf turns a null tag into the text "null" rather than failing.
            return String.valueOf(delegateHost.providePresenterTag());
        }
    }
}
