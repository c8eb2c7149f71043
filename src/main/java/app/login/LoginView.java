/*
 * Callbacks through which LoginPresenter reports sign-in progress, errors and completion.
 */
package app.login;

import d.d.a.f;

public interface LoginView extends f {
	void setCompleted();
	void setProgress(boolean inProgress, Throwable error);
}
