package app.crypto;

import com.tordevia.swiss.securium.model.room.Account;

import app.crypto.state.AvatarFetcher;
import app.crypto.state.OtrEventMarker;
import app.call.carbon.CarbonForwarder;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.util.Locale;

import net.java.otr4j.OtrException;
import net.java.otr4j.crypto.OtrCryptoException;

import org.json.JSONException;
import org.json.JSONObject;

import t.a.a.c;
import t.a.a.d_2;
import t.a.a.g.j_2;

public class OtrSession implements t.a.a.a {

    public interface Listener {
    }

    public c otrContext;
    public KeyPair keyPair;
    public final String accountId;
    public final String userId;
    public Listener listener;

    public OtrSession(Account account, Listener listener) {
        super();
        accountId = account.id;
        userId = account.jid.localPart;

        otrContext = new d_2();
        c otrContext1 = otrContext;
        // Clear policy flag 0x1, set flags 0x2 and 0x40
        ((d_2) otrContext1).a &= 0xfffffffe;
        ((d_2) otrContext1).a = ((d_2) otrContext1).a | 2;
        ((d_2) otrContext1).a = ((d_2) otrContext1).a | 0x40;

        KeyPair keys = null;
        JSONObject jKeys = account.keys;
        if (jKeys != null) {
            try {
                BigInteger dsaX = new BigInteger(jKeys.getString("otr_x"), 16);
                BigInteger dsaY = new BigInteger(jKeys.getString("otr_y"), 16);
                BigInteger dsaP = new BigInteger(jKeys.getString("otr_p"), 16);
                BigInteger dsaQ = new BigInteger(jKeys.getString("otr_q"), 16);
                BigInteger dsaG = new BigInteger(jKeys.getString("otr_g"), 16);
                KeyFactory dsaKeyFactory = KeyFactory.getInstance("DSA");
                DSAPublicKeySpec dsaPublicKeySpec = new DSAPublicKeySpec(dsaY, dsaP, dsaQ, dsaG);
                DSAPrivateKeySpec dsaPrivateKeySpec = new DSAPrivateKeySpec(dsaX, dsaP, dsaQ, dsaG);
                PublicKey dsaPublicKey = dsaKeyFactory.generatePublic(dsaPublicKeySpec);
                PrivateKey dsaPrivateKey = dsaKeyFactory.generatePrivate(dsaPrivateKeySpec);
                keys = new KeyPair(dsaPublicKey, dsaPrivateKey);
            } catch (JSONException e) {
                /* use null keys */
            } catch (NoSuchAlgorithmException nsa) {
                /* use null keys */
            } catch (InvalidKeySpecException ikse) {
                /* use null keys */
            }
        }

        keyPair = keys;
        this.listener = listener;
    }

    @Override
    public t.a.a.g.c b(j_2 sessionID) {
        return null;
    }

    @Override
    public String a(j_2 sessionID) {
        return String.format(Locale.ENGLISH, "\n<b>%s</b> has requested an <a href=\"https://otr." +
                "cypherpunks." +
                "ca/\">Off-the-Record private conversation</a>.  However, you do not have a plugin " +
                "to support that.\nSee <a href=\"https://otr.cypherpunks.ca/\">https://otr." +
                "cypherpunks.ca/</a> for more information.", userId);
    }

    @Override
    public void a(j_2 sessionID, String msg) {

    }

    @Override
    public byte[] c(j_2 sessionID) {
        byte[] serializedKey = null;
        try {
            if (keyPair != null && keyPair.getPublic() != null) {
                t.a.a.e.a pkbs = new t.a.a.e.a();
                serializedKey = pkbs.b(keyPair.getPublic());
            }
        } catch (OtrCryptoException ignored) {
        }
        return serializedKey;
    }

    @Override
    public void a(j_2 sessionID, int i, boolean flag) {
        if (listener != null) {
            ((AvatarFetcher) listener).onSessionStatus(sessionID, i);

        }
    }

    @Override
    public void d(j_2 sessionID) {
        StringBuilder sb = new StringBuilder();
        sb.append("unreadable message received from ").append(sessionID.a);
        sb.toString();
    }

    @Override
    public void c(j_2 sessionID, String msg) {

    }

    @Override
    public void e(j_2 sessionID, String msg) throws OtrException {
        throw new OtrException(new Exception("unencrypted message received"));
    }

    @Override
    public void f(j_2 sessionID) throws OtrException {
        throw new OtrException(new Exception("unreadable message received"));
    }


    @Override
    public void e(j_2 sessionID) {

    }

    @Override
    public void d(j_2 sessionID, String msg) {

    }

    @Override
    public void a(j_2 sessionID, t.a.a.g.d_2 smpTlv, String body) {
        if (listener == null) {
            return;
        }
        AvatarFetcher avatarFetcher = (AvatarFetcher) listener;
        try {
            avatarFetcher.onSmp(sessionID, body);

        } catch (Exception exc) {
            StringBuilder sb = new StringBuilder();
            sb.append("smp in invalid session ").append(sessionID.toString());
            sb.toString();
        }
    }

    @Override
    public void b(j_2 sessionID, String body) {
        if (listener != null) {
            AvatarFetcher avatarFetcher = (AvatarFetcher) listener;
            OtrEventMarker otrEventMarker = avatarFetcher.getEventMarker();
            AvatarFetcher.SessionInfo sessionInfo =
                    AvatarFetcher.sessionInfos.get(sessionID);
            if (otrEventMarker != null && sessionInfo != null) {
                ((CarbonForwarder) otrEventMarker).forward(sessionID.a, sessionID.b, sessionInfo.resource, body);
            }
        }
    }

    @Override
    public void f(j_2 sessionID, String body) {
        if (listener == null) {
            return;
        }
        ((AvatarFetcher) listener).onOtrMessage(sessionID, body);

    }

    @Override
    public void a(j_2 sessionID, String message, boolean value) {
        if (listener != null) {
            ((AvatarFetcher) listener).onSecureTransition(sessionID, message, value);
        }
    }
}
