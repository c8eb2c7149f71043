/*
 * Forwards each InviteSendView call to the attached views while recording it as an op object. Each
 * method wraps its arguments in an op and hands it to a.a(op).a(...) first. Only when the views in
 * b are non-null and non-empty does it call every view directly and then hand the same op to
 * a.a(op).b(...). The nested op classes keep the arguments and replay them on a view through a(f).
 */
package app.invite.send;

import d.d.a.f;

public class InviteSendViewDispatcher extends d.d.a.l.a<InviteSendView> implements InviteSendView {
	@Override
	public void setLoading(boolean inProgress) {
		InviteSendViewDispatcher.ShowProgressOp op = new ShowProgressOp(inProgress);
		this.a.a(op).a(this.a.a_4, op);
		// With no views attached, the later a.a(op).b(...) call is skipped, so the op reaches only
		// the first call.
		if (this.b != null && !b.isEmpty()) {
			for (InviteSendView view : b)
				view.setLoading(inProgress);
			this.a.a(op).b(this.a.a_4, op);
		}
	}

	@Override
	public void showError(Throwable error) {
		InviteSendViewDispatcher.ShowErrorOp op = new ShowErrorOp(error);
		this.a.a(op).a(this.a.a_4, op);
		if (this.b != null && !b.isEmpty()) {
			for (InviteSendView view : b)
				view.showError(error);
			this.a.a(op).b(this.a.a_4, op);
		}
	}

	@Override
	public void onInviteSent(String message) {
		InviteSendViewDispatcher.ShowSuccessOp op = new ShowSuccessOp(message);
		this.a.a(op).a(this.a.a_4, op);
		if (this.b != null && !b.isEmpty()) {
			for (InviteSendView view : b)
				view.onInviteSent(message);
			this.a.a(op).b(this.a.a_4, op);
		}
	}

	/**
	 * Registered under the name "showSuccess" and replays onInviteSent with the stored message.
	 * ShowErrorOp passes the same d.d.a.l.d.b class, while ShowProgressOp passes d.d.a.l.d.a.
	 */
	public class ShowSuccessOp extends d.d.a.l.b {
		public final String message;

		public ShowSuccessOp(String message) {
			super("showSuccess", d.d.a.l.d.b.class);
			this.message = message;
		}

		@Override
		public void a(f view) {
			((InviteSendView) view).onInviteSent(message);
		}
	}

	public class ShowErrorOp extends d.d.a.l.b {
		public final Throwable error;

		public ShowErrorOp(Throwable error) {
			super("showError", d.d.a.l.d.b.class);
			this.error = error;
		}

		@Override
		public void a(f view) {
			((InviteSendView) view).showError(error);
		}
	}

	public class ShowProgressOp extends d.d.a.l.b {
		public final boolean inProgress;

		public ShowProgressOp(boolean inProgress) {
			super("showProgress", d.d.a.l.d.a.class);
			this.inProgress = inProgress;
		}

		@Override
		public void a(f view) {
			((InviteSendView) view).setLoading(inProgress);
		}
	}
}
