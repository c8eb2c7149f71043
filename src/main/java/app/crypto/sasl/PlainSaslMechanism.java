package app.crypto.sasl;

import android.util.Base64;

import com.tordevia.swiss.securium.xmpp.XmppConnection;

import com.tordevia.swiss.securium.crypto.sasl.SaslMechanism;
import com.tordevia.swiss.securium.model.room.Account;

import java.nio.charset.Charset;

public class PlainSaslMechanism extends SaslMechanism {

	public String password;

	public PlainSaslMechanism(final XmppConnection xmppConnection, Account account, String password) {
		super(xmppConnection, account, null);
		this.password = password;
	}

	@Override
	public String getMechanismName() {
		return "PLAIN";
	}

	@Override
	public String getClientFirstMessage() {
		return Base64.encodeToString(('\u0000' + account.getUsername() + '\u0000' + this.password).getBytes(Charset.defaultCharset()), Base64.NO_WRAP);
	}
}
