/*
 * Signs in from a link: it reads an Intent from the fragment arguments, takes four query
 * parameters from its data URI and passes them to LoginPresenter.signIn. The presenter reports
 * back through setProgress and setCompleted, which update a status line and a retry button or
 * navigate away. Sign-in starts on first creation and again on each button tap.
 */
package app.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tordevia.swiss.securium.BaseActivity;
import com.tordevia.swiss.securium.R;
import app.base.BaseFragment;
import com.tordevia.swiss.securium.xmpp.service.XmppConnectionService;

import common.navigation.ActivityNavigator;

public class LoginFragment2 extends BaseFragment implements LoginView {
	public LoginPresenter presenter;

	public TextView statusView;
	public View loginButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_login, container, false);

		statusView = (TextView) rootView.findViewById(R.id.login_status_message);
		loginButton = rootView.findViewById(R.id.login_button);

		loginButton.setOnClickListener(v -> login());

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// A restored instance with non-null saved state does not sign in by itself; the user
		// retries with the button instead.
		if (savedInstanceState == null)
			login();
	}

	public final void login() {
		Bundle args = getArguments();
		// Missing arguments, intent, activity or data URI make login return without touching the
		// view.
		if (args == null) return;

		Intent intent = args.getParcelable("intent");
		BaseActivity baseActivity = (BaseActivity) getActivity();

		if (intent != null && baseActivity != null) {
			Uri uri = intent.getData();
			if (uri != null) {
				String product = uri.getQueryParameter("product");
				String jid = uri.getQueryParameter("jid");
				String accessToken = uri.getQueryParameter("token");
				String refreshToken = uri.getQueryParameter("refresh");

				// Parameters are checked in a fixed order and only the first missing one is
				// reported; a link lacking both jid and refresh shows only the jid error.
				if (product == null)
					setProgress(false, new Exception("Missing required parameter: \"product\""));
				else if (jid == null)
					setProgress(false, new Exception("Missing required parameter: \"jid\""));
				else if (accessToken == null)
					setProgress(false, new Exception("Missing required parameter: \"access\""));
				else if (refreshToken == null)
					setProgress(false, new Exception("Missing required parameter: \"refresh\""));
				else
					presenter.signIn(product, jid, accessToken, refreshToken);
			}
		}
	}

	@Override
	public void setCompleted() {
		BaseActivity activity = (BaseActivity) getActivity();
		if (activity != null) ActivityNavigator.navigate((AppCompatActivity) activity, (String) null, (Object[]) null);
	}

	@Override
	public void setProgress(boolean inProgress, Throwable error) {
		if (inProgress) {
			statusView.setText(R.string.status_login);
			loginButton.setVisibility(View.GONE);
		} else if (error != null) {
			if (error instanceof XmppConnectionService.StatusError) {
				Object status = ((XmppConnectionService.StatusError) error).getStatus();
				statusView.setText(getString(R.string.unable_to_login, status.toString()));
			} else {
				statusView.setText(error.getLocalizedMessage());
			}
			loginButton.setVisibility(View.VISIBLE);
		} else {
			statusView.setText("");
			loginButton.setVisibility(View.GONE);
		}
	}
}
