/*
 * Declares the one presenter field of AvatarSettingsFragment. a() returns a list holding only
 * AvatarPresenterField. That field's b() creates an AvatarPresenter with no input, and its
 * two-argument a() casts a given presenter and stores it in the fragment's presenter field.
 */
package app.settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import d.d.a.d_2;
import d.d.a.g;
import d.d.a.k.b;

import java.util.ArrayList;
import java.util.List;

public class AvatarPresenterBinder extends g<AvatarSettingsFragment> {

    @Override
    public List<d.d.a.k.a<AvatarSettingsFragment>> a() {

        List<d.d.a.k.a<AvatarSettingsFragment>> list = new ArrayList<>(1);
        list.add(new AvatarPresenterField());
        return list;
    }

    public class AvatarPresenterField extends d.d.a.k.a<AvatarSettingsFragment> {

        public AvatarPresenterField() {
            super("presenter", b.LOCAL, null, AvatarPresenter.class);
        }

        @Override
        public void a(@NonNull AvatarSettingsFragment target, @NonNull d_2 presenter) {
            target.presenter = (AvatarPresenter) presenter;
        }

        @Nullable
        @Override
        public d_2 b(@NonNull AvatarSettingsFragment delegateHost) {
            // Nothing is read from the fragment here, and the fragment's field is left for the
            // two-argument a() to set.
            return new AvatarPresenter();
        }
    }
}
