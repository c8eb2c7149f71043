/*
 * Supplies the one binding that gives an InviteSendFragment its presenter: a() returns a
 * one-element list, the binding's b() builds a fresh InviteSendPresenter, and its a() stores a
 * given presenter in the fragment's presenter field.
 */
package app.invite.send;

import d.d.a.d_2;
import d.d.a.g;
import d.d.a.k.b;

import java.util.ArrayList;
import java.util.List;

import com.tordevia.swiss.securium.fragments.invite.send.InviteSendFragment;

public class InviteSendPresenterBinder extends g<InviteSendFragment> {
	@Override
	public List<d.d.a.k.a<InviteSendFragment>> a() {
		List<d.d.a.k.a<InviteSendFragment>> bindings = new ArrayList<>(1);
		bindings.add(new InviteSendPresenterBinder.PresenterBinding());
		return bindings;
	}

	public class PresenterBinding extends d.d.a.k.a<InviteSendFragment> {
		public PresenterBinding() {
			super("presenter", b.LOCAL, null, InviteSendPresenter.class);
		}

		@Override
		public d_2  b(InviteSendFragment delegate) {
			return new InviteSendPresenter();
		}

		@Override
		public void a(InviteSendFragment delegate, d_2  presenter) {
			// The cast throws ClassCastException if a presenter of another type is passed in.
			delegate.presenter = (InviteSendPresenter) presenter;
		}
	}
}
