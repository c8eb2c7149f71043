/*
 * Supplies otr4j with one account's policy, DSA key pair and callbacks, and relays session events
 * to the listener. The constructor reads the account id and user name, fixes the allowed protocol
 * versions in the policy, and rebuilds the key pair from hex fields in the account's JSON keys.
 * getSessionPolicy and getLocalKeyPair then return these same objects for every session. Callbacks
 * for SMP prompts, state changes and aborts forward to the listener, which they cast to
 * AvatarFetcher, and injectMessage sends outgoing protocol text through the listener's event
 * marker. Plaintext and unreadable incoming messages are rejected by throwing OtrException.
 */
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

import net.java.otr4j.OtrPolicy;
import net.java.otr4j.OtrPolicyImpl;
import net.java.otr4j.session.SessionID;

public class OtrSession implements net.java.otr4j.OtrEngineHost {

    public interface Listener {
    }

    /**
     * Returned unchanged for every session by getSessionPolicy.
     */
    public OtrPolicy otrContext;
    /**
     * Null when the account has no keys or they fail to parse; getLocalKeyPair and
     * getLocalFingerprintRaw then yield null.
     */
    public KeyPair keyPair;
    public final String accountId;
    public final String userId;
    /**
     * May be null, and each forwarding callback checks for that first; a non-null value must be an
     * AvatarFetcher, or the casts throw ClassCastException.
     */
    public Listener listener;

    public OtrSession(Account account, Listener listener) {
        super();
        accountId = account.accountId;
        userId = account.jid.localPart;

        otrContext = new OtrPolicyImpl();
        OtrPolicy otrContext1 = otrContext;
        // Clear policy flag 0x1, set flags 0x2 and 0x40
        ((OtrPolicyImpl) otrContext1).setAllowV1(false);
        ((OtrPolicyImpl) otrContext1).setAllowV2(true);
        ((OtrPolicyImpl) otrContext1).setAllowV3(true);

        KeyPair keys = null;
        JSONObject jKeys = account.keys;
        // Without a keys object the key pair stays null.
        if (jKeys != null) {
            try {
                // Each field is a hexadecimal string, so "1f" becomes 31; a missing field throws
                // JSONException and leaves the pair null.
                BigInteger dsaX = new BigInteger(jKeys.getString("otr_x"), 16);
                BigInteger dsaY = new BigInteger(jKeys.getString("otr_y"), 16);
                BigInteger dsaP = new BigInteger(jKeys.getString("otr_p"), 16);
                BigInteger dsaQ = new BigInteger(jKeys.getString("otr_q"), 16);
                BigInteger dsaG = new BigInteger(jKeys.getString("otr_g"), 16);
                // The public and private specs share p, q and g, so the two generated keys form a
                // matching DSA pair.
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
    public net.java.otr4j.session.FragmenterInstructions getFragmenterInstructions(SessionID sessionID) {
        return null;
    }

    @Override
    public String getFallbackMessage(SessionID sessionID) {
        return String.format(Locale.ENGLISH, "\n<b>%s</b> has requested an <a href=\"https://otr." +
                "cypherpunks." +
                "ca/\">Off-the-Record private conversation</a>.  However, you do not have a plugin " +
                "to support that.\nSee <a href=\"https://otr.cypherpunks.ca/\">https://otr." +
                "cypherpunks.ca/</a> for more information.", userId);
    }

    @Override
    public void finishedSessionMessage(SessionID sessionID, String msg) {

    }

    @Override
    public byte[] getLocalFingerprintRaw(SessionID sessionID) {
        // Returns null when no public key is loaded or when computing the fingerprint throws
        // OtrCryptoException.
        byte[] serializedKey = null;
        try {
            if (keyPair != null && keyPair.getPublic() != null) {
                net.java.otr4j.crypto.OtrCryptoEngineImpl pkbs = new net.java.otr4j.crypto.OtrCryptoEngineImpl();
                serializedKey = pkbs.getFingerprintRaw(keyPair.getPublic());
            }
        } catch (OtrCryptoException ignored) {
        }
        return serializedKey;
    }

    @Override
    public void smpError(SessionID sessionID, int i, boolean flag) {
        // Hands the session and the int argument to the listener as a status update.
        if (listener != null) {
            ((AvatarFetcher) listener).onSessionStatus(sessionID, i);

        }
    }

    @Override
    public void messageFromAnotherInstanceReceived(SessionID sessionID) {
        StringBuilder sb = new StringBuilder();
        sb.append("unreadable message received from ").append(sessionID.getAccountID());
        sb.toString();
    }

    @Override
    public void requireEncryptedMessage(SessionID sessionID, String msg) {

    }

    @Override
    public void unencryptedMessageReceived(SessionID sessionID, String msg) throws OtrException {
        // Every plaintext message is refused by throwing instead of being delivered.
        throw new OtrException(new Exception("unencrypted message received"));
    }

    @Override
    public void unreadableMessageReceived(SessionID sessionID) throws OtrException {
        throw new OtrException(new Exception("unreadable message received"));
    }


    @Override
    public void multipleInstancesDetected(SessionID sessionID) {

    }

    @Override
    public void showError(SessionID sessionID, String msg) {

    }

    @Override
    public void askForSecret(SessionID sessionID, net.java.otr4j.session.InstanceTag smpTlv, String body) {
        if (listener == null) {
            return;
        }
        AvatarFetcher avatarFetcher = (AvatarFetcher) listener;
        // Any exception from onSmp is caught here, so a failed prompt does not propagate back into
        // otr4j.
        try {
            avatarFetcher.onSmp(sessionID, body);

        } catch (Exception exc) {
            StringBuilder sb = new StringBuilder();
            sb.append("smp in invalid session ").append(sessionID.toString());
            sb.toString();
        }
    }

    @Override
    public void injectMessage(SessionID sessionID, String body) {
        if (listener != null) {
            AvatarFetcher avatarFetcher = (AvatarFetcher) listener;
            OtrEventMarker otrEventMarker = avatarFetcher.getEventMarker();
            // The entry stored for this session in the shared static map supplies the recipient's
            // resource; without an entry, or without an event marker, the message is dropped.
            AvatarFetcher.SessionInfo sessionInfo =
                    AvatarFetcher.sessionInfos.get(sessionID);
            // The marker must be a CarbonForwarder, which sends the body from the session's
            // account to its user at that resource.
            if (otrEventMarker != null && sessionInfo != null) {
                ((CarbonForwarder) otrEventMarker).sendMessage(sessionID.getAccountID(), sessionID.getUserID(), sessionInfo.resource, body);
            }
        }
    }

    @Override
    public void unverify(SessionID sessionID, String body) {
        // Passes the OTR message body on to the listener; nothing happens without one.
        if (listener == null) {
            return;
        }
        ((AvatarFetcher) listener).onOtrMessage(sessionID, body);

    }

    @Override
    public void verify(SessionID sessionID, String message, boolean value) {
        // Reports a secure-state transition, with its message and flag, to the listener.
        if (listener != null) {
            ((AvatarFetcher) listener).onSecureTransition(sessionID, message, value);
        }
    }

    @Override
    public OtrPolicy getSessionPolicy(SessionID sessionID) {
        return otrContext;
    }

    @Override
    public KeyPair getLocalKeyPair(SessionID sessionID) {
        return keyPair;
    }

    @Override
    public String getReplyForUnreadableMessage(SessionID sessionID) {
        // Fixed reply text otr4j may send back when a message cannot be decrypted.
        return "You sent me an unreadable encrypted message.";
    }

    @Override
    public void smpAborted(SessionID sessionID) {
        // Notifies the listener that an SMP exchange was aborted.
        if (listener != null) {
            ((AvatarFetcher) listener).onSmpAborted(sessionID);
        }
    }
}
