/*
 * Forwards LoginView calls to the views in b. Each call is wrapped in an op that goes to
 * a.a(op).a(...) beforehand and, only when views were called, to a.a(op).b(...) afterwards.
 */
package app.login;

import d.d.a.f;

public class LoginViewDispatcher extends d.d.a.l.a<LoginView> implements LoginView {
	@Override
	public void setCompleted() {
		SetCompletedOp op = new SetCompletedOp();
		this.a.a(op).a(this.a.a_4, op);
		if (this.b != null && !b.isEmpty()) {
			for (LoginView view : b)
				view.setCompleted();
			this.a.a(op).b(this.a.a_4, op);
		}
	}

	@Override
	public void setProgress(boolean inProgress, Throwable error) {
		SetProgressOp op = new SetProgressOp(inProgress, error);
		this.a.a(op).a(this.a.a_4, op);
		if (this.b != null && !b.isEmpty()) {
			for (LoginView view : b)
				view.setProgress(inProgress, error);
			this.a.a(op).b(this.a.a_4, op);
		}
	}

	/**
	 * Carries no data; replaying it calls setCompleted. Both ops here pass d.d.a.l.d.a.
	 */
	public class SetCompletedOp extends d.d.a.l.b {
		public SetCompletedOp() {
			super("setCompleted", d.d.a.l.d.a.class);
		}

		@Override
		public void a(f view) {
			((LoginView) view).setCompleted();
		}
	}

	/**
	 * Keeps both arguments, including a null error, so a replay repeats the exact progress state.
	 */
	public class SetProgressOp extends d.d.a.l.b {
		public final boolean inProgress;
		public final Throwable error;

		public SetProgressOp(final boolean inProgress, final Throwable error) {
			super("setProgress", d.d.a.l.d.a.class);
			this.inProgress = inProgress;
			this.error = error;
		}

		@Override
		public void a(f view) {
			((LoginView) view).setProgress(inProgress, error);
		}
	}
}
