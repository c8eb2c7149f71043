/*
 * Declares one binding that creates a ConversationPresenter from a fragment's conversation_id
 * argument and stores it in the fragment's presenter field.
 */
package app.contacts.select.state;

import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class SelectContactsPresenterBinder extends d.d.a.g<BaseFragment> {
    @NonNull
    @Override
    public List<d.d.a.k.a<BaseFragment>> a() {
        List<d.d.a.k.a<BaseFragment>> bindings = new ArrayList<>(1);
        bindings.add(new PresenterBinding());
        return bindings;
    }

    public class PresenterBinding extends d.d.a.k.a {
        public PresenterBinding() {
            super("presenter", d.d.a.k.b.LOCAL, null, ConversationPresenter.class);
        }

        /**
         * Casts the given presenter to ConversationPresenter and stores it in the target
         * fragment's presenter field.
         */
        @Override
        public void a(Object target, d.d.a.d_2 presenter) {
            ((BaseFragment) target).presenter = (ConversationPresenter) presenter;
        }

        /**
         * Reads conversation_id from the fragment's arguments. A null Bundle and a missing key
         * both lead to the throwing branch, so no presenter is built without an id.
         */
        @Override
        public d.d.a.d_2 b(Object target) {
            String conversationKey = "conversation_id";
            String conversationId = null;
            Bundle arguments = ((BaseFragment) target).getArguments();
            if (arguments != null) {
                conversationId = arguments.getString(conversationKey);
            }
            if (conversationId != null) {
                return new ConversationPresenter(conversationId);
            } else {
                // Missing conversation id: this call always throws
                r.l.c.i.a();
                throw new NullPointerException();
            }
        }
    }
}
