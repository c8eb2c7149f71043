/*
 * Wraps a reference to the connection service, set by the constructor and publicly replaceable.
 */
package app.xmpp.service;

import com.tordevia.swiss.securium.xmpp.service.XmppConnectionService;

public class ServiceHolder
{

    public XmppConnectionService service = null;

    public ServiceHolder( XmppConnectionService service )
    {
        this.service = service;
    }
}
