/*
 * Returns a new InviteSendViewDispatcher on every call to a().
 */
package app.invite.send;

import d.d.a.f;
import d.d.a.j_2;
import d.d.a.l.a;

public class InviteSendViewStateFactory extends j_2 {
	@Override
	public a<? extends f> a() {
		return new InviteSendViewDispatcher();
	}
}
