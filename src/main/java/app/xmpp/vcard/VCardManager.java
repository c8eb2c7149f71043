/*
 * Asks the server for an account's vCard with an IQ and passes the FN value to a callback.
 * fetchNickname builds the request and registers a response handler with the service. The handler
 * walks from the response to vCard to FN and calls back only when all three are present and FN has
 * text.
 */
package app.xmpp.vcard;

import android.text.TextUtils;

import com.tordevia.swiss.securium.model.room.Account;
import com.tordevia.swiss.securium.xmpp.service.XmppConnectionService;

import app.xml.XmlElement;
import app.xmpp.stanza.IqStanza;

public class VCardManager {

    public XmppConnectionService service;

    public VCardManager(XmppConnectionService service) {
        if(service == null) throw new RuntimeException("VCardManager(): service must be non-null");
        this.service = service;
    }

    public void fetchNickname(Account account, NicknameCallback callback) {
        IqStanza iq = new IqStanza(2);
        iq.addChild("vCard", "vcard-temp");


        service.sendIqForAccountWithCallback(account, iq, (_account, response) -> {

            // A response of another type, a missing element or an empty FN each end the handler
            // silently, so the callback may never run.
            if (response != null && response.getType() == 1) {
                XmlElement vCard = response.findChild("vCard", "vcard-temp");
                if (vCard != null) {
                    XmlElement fn = vCard.getChild("FN");
                    if (fn != null) {
                        String value = fn.content;
                        if (!TextUtils.isEmpty(value)) {
                            if (callback != null)
                                callback.onNickname(_account, value);
                        }
                    }
                }
            }
        });
    }

    public interface NicknameCallback {
        void onNickname(Account account, String nickname);
    }
}
