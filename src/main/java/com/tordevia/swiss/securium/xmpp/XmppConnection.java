/*
 * Runs one account's XMPP session on its own thread. run() calls login(), which connects, upgrades
 * to TLS, authenticates and then either resumes the earlier session or binds a resource and
 * enables stream management; readStanzas() then routes each incoming element until the stream
 * breaks. Other threads write through sendStanza, sendIq and sendElement, which share writeLock
 * with the reader's own replies. Stanzas written under stream management wait in outgoing until
 * the server's h count covers them, and acknowledged() then tells ackListener and the response
 * listeners. Every state change goes through setState to the status callback and listeners.
 */
package com.tordevia.swiss.securium.xmpp;

import android.content.Context;
import android.util.Xml;

import com.tordevia.swiss.securium.model.room.Account;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import app.crypto.sasl.PlainSaslMechanism;
import app.security.CertificateHolder;
import app.xml.XmlElement;
import app.xmpp.listeners.AccountStringListener;
import app.xmpp.listeners.ConnectionResultListener;
import app.xmpp.listeners.Flag;
import app.xmpp.listeners.IqResultListener;
import app.xmpp.listeners.Listener;
import app.xmpp.listeners.MessageListener;
import app.xmpp.listeners.PresenceListener;
import app.xmpp.listeners.StanzaListener;
import app.xmpp.net.StreamCloser;
import app.xmpp.sm.SmAck;
import app.xmpp.sm.SmEnable;
import app.xmpp.sm.SmRequest;
import app.xmpp.sm.SmResume;
import app.xmpp.stanza.IqStanza;
import app.xmpp.stanza.MessageStanza;
import app.xmpp.stanza.PresenceStanza;
import app.xmpp.stanza.Stanza;

/**
 * One account's XMPP client stream: TCP to the account's server, STARTTLS, SASL PLAIN, resource
 * binding and stream management (XEP-0198), then a reader that routes the incoming stanzas. The
 * thread connects when started and runs until the stream ends.
 */
public class XmppConnection {

    /**
     * Ordinals are stored in the account table; OFFLINE first, CONNECTING 2, ONLINE 3, then the
     * failures that end a connection attempt.
     */
    public enum ConnectionState {
        /**
         * New values must go at the end, because inserting one would shift the ordinals already
         * stored.
         */
        OFFLINE, SERVER_NOT_FOUND, CONNECTING, ONLINE, UNAUTHORIZED, ERROR
    }

    /** DELETE_PUSH_TOKEN: a short connection that only withdraws the push token. */
    public enum Mode {
        DEFAULT, DELETE_PUSH_TOKEN
    }

    /**
     * Builds the "urn:xmpp:sm:3" feature check and is passed to every enable, resume, ack and
     * request element, so all of them use one version.
     */
    public static final int SM_VERSION = 3;
    /**
     * port() falls back to this when the preference is missing, not numeric, or not positive.
     */
    public static final int DEFAULT_PORT = 5222;

    /**
     * Where set (by the app's certificate holder, or a test trusting its own server), STARTTLS
     * uses this factory instead of the platform's default trust.
     */
    public static volatile SSLSocketFactory sslSocketFactory;

    public final Account account;
    public final Context context;
    public final Mode mode;

    /**
     * Gets every incoming message, including one that first fired a response listener.
     */
    public MessageListener messageHandler;
    public PresenceListener presenceHandler;
    /** Gets the iq get/set requests that the connection does not answer itself. */
    public IqResultListener iqHandler;
    /** Told the id of every sent stanza that the server acknowledged. */
    public AccountStringListener ackListener;
    /**
     * Told before the listeners in statusListeners on every setState call.
     */
    public ConnectionResultListener statusCallback;
    /**
     * Called only after a fresh session is bound, not after a resumed one.
     */
    public Listener connectedListener;

    /** Disco#info features of the server and of each of its items, by JID. */
    public final Map<String, List<String>> discoveredFeatures = new ConcurrentHashMap<>();
    /** Stanzas sent under stream management that the server has not acknowledged yet. */
    public final LinkedList<Stanza> outgoing = new LinkedList<>();
    /**
     * Routes writes through sendElement, so they share writeLock and are not queued for acks.
     */
    public final TagWriter tagWriter = new TagWriter();
    /** Connects and then reads the stream; timeoutHandler is the same thread. */
    public final Thread thread = new Thread(this::run, "xmpp-connection");
    public final Thread timeoutHandler = thread;

    /**
     * Replaced by openStream for each stream opening and set to null by closeSocket, after which
     * write() throws "not connected".
     */
    public volatile Writer writer;
    /**
     * Holds the plain socket until the TLS handshake, then the TLS socket; a null value on failure
     * makes run report SERVER_NOT_FOUND.
     */
    public volatile Socket socket;
    /**
     * Set by disconnect so the reader's failure ends the session as OFFLINE instead of resuming
     * it.
     */
    public volatile boolean closing;
    /** Stanzas handled since stream management was enabled, the h of our acks. */
    public int stanzasReceived;
    /** The stream management id of a resumable session, or null. */
    public volatile String smId;

    /**
     * Volatile because other threads read it while run() checks it to decide whether a drop may be
     * resumed.
     */
    private volatile ConnectionState state = ConnectionState.OFFLINE;
    private final List<ConnectionResultListener> statusListeners = new CopyOnWriteArrayList<>();
    private final List<Listener> connectedListeners = new CopyOnWriteArrayList<>();
    /**
     * Keyed by iq id; an entry is removed when its result or error arrives, and all entries are
     * dropped by fail().
     */
    private final Map<String, IqResultListener> iqListeners = new ConcurrentHashMap<>();
    /**
     * Keyed by stanza id; an entry fires once, either on a message carrying that id or, with null,
     * when the stanza is acknowledged.
     */
    private final Map<String, StanzaListener> responseListeners = new ConcurrentHashMap<>();
    /**
     * Serialises writes from the reader and from callers, and ties queueing in outgoing to the
     * write order the server counts in.
     */
    private final Object writeLock = new Object();
    /**
     * Replaced by openStream; used only on the connection thread.
     */
    private XmlPullParser parser;
    private volatile boolean smEnabled;
    /**
     * How many of our stanzas the server has reported as handled; acknowledged() compares the next
     * h with it.
     */
    private int serverHandled;
    /**
     * Set from the features of the last login; sendActive checks it.
     */
    private boolean csi;

    /**
     * Nothing connects here; the connection starts only when thread is started.
     */
    public XmppConnection(Account account, Context context, Mode mode) {
        this.account = account;
        this.context = context;
        this.mode = mode;
    }

    public ConnectionState getState() {
        return state;
    }

    /**
     * Same value as getState().
     */
    public ConnectionState getStatus() {
        return state;
    }

    public void setStatus(ConnectionState status) {
        setState(status);
    }

    /** Records the state and tells the status callback and every status listener. */
    public void setState(ConnectionState newState) {
        // The state is stored before anyone is told, so a listener calling getState sees the new
        // value.
        this.state = newState;
        ConnectionResultListener callback = statusCallback;
        if (callback != null) {
            callback.onConnectionResult(account, newState);
        }
        for (ConnectionResultListener listener : statusListeners) {
            listener.onConnectionResult(account, newState);
        }
    }

    public void addStatusListener(ConnectionResultListener listener) {
        statusListeners.add(listener);
    }

    public void addConnectedListener(Listener listener) {
        connectedListeners.add(listener);
    }

    /**
     * A drop resets resuming to true for one retry, and a successful login clears it again, so
     * each later drop of a resumable session may be resumed once more.
     */
    private void run() {
        boolean resuming = false;
        while (true) {
            try {
                boolean online = login(resuming);
                // Cleared only after login succeeds; if a resuming login throws, resuming stays
                // true and the next failure ends the loop.
                resuming = false;
                if (online) {
                    readStanzas();
                }
                // readStanzas only returns by throwing, so this is reached only after a refused
                // password, where login has already called fail.
                break;
            } catch (UnknownHostException e) {
                // Thrown when the server's host name cannot be resolved during connect.
                fail(ConnectionState.SERVER_NOT_FOUND);
                break;
            } catch (IOException | XmlPullParserException e) {
                // A dropped stream of a resumable session is resumed once; any other failure
                // ends the connection.
                if (!closing && !resuming && smId != null && state == ConnectionState.ONLINE) {
                    resuming = true;
                    closeSocket();
                    continue;
                }
                // After a clean close or a drop while online, the state is OFFLINE; if no socket
                // was ever connected, it is SERVER_NOT_FOUND; otherwise, for example a failed TLS
                // handshake (an IOException subclass) with the plain socket set, it is ERROR.
                fail(closing || state == ConnectionState.ONLINE ? ConnectionState.OFFLINE
                        : socket == null ? ConnectionState.SERVER_NOT_FOUND : ConnectionState.ERROR);
                break;
            } catch (GeneralSecurityException | XmppException e) {
                // XmppException covers protocol refusals and stream errors; none of these is
                // resumed.
                fail(ConnectionState.ERROR);
                break;
            }
        }
    }

    /**
     * Closes first, then forgets pending iq replies, which will never arrive on this stream, and
     * reports last.
     */
    private void fail(ConnectionState failure) {
        closeSocket();
        iqListeners.clear();
        setState(failure);
    }

    private void closeSocket() {
        Socket current = socket;
        // Nulled before the close so concurrent writers fail at once with "not connected".
        writer = null;
        if (current != null) {
            try {
                // Closing the TLS socket also closes the plain one beneath it, since it was
                // layered with autoClose true.
                current.close();
            } catch (IOException ignored) {
                // closed anyway
            }
        }
    }

    /**
     * Opens the stream up to a bound or resumed session; false when the password was refused.
     */
    private boolean login(boolean resuming) throws IOException, XmlPullParserException,
            GeneralSecurityException, XmppException {
        // A resuming login changes ONLINE to CONNECTING; the check keeps an unchanged state from
        // being reported twice.
        if (state != ConnectionState.CONNECTING) {
            setState(ConnectionState.CONNECTING);
        }
        String host = account.getServer();
        Socket plain = new Socket();
        // Connect waits up to 20000 ms; no read timeout is set, so later reads block until data
        // arrives or the socket closes.
        plain.connect(new InetSocketAddress(host, port()), 20000);
        // Assigned only once connect succeeds, so a failed connect on the first attempt leaves it
        // null.
        socket = plain;
        XmlElement features = openStream(plain);
        // The session is never carried on without TLS.
        if (features.getChild("starttls", "urn:ietf:params:xml:ns:xmpp-tls") == null) {
            throw new XmppException("server offers no STARTTLS");
        }
        sendElement(element("starttls", "urn:ietf:params:xml:ns:xmpp-tls"));
        // Any answer other than proceed, such as a failure element, ends the attempt.
        if (!"proceed".equals(readElement().name)) {
            throw new XmppException("STARTTLS refused");
        }
        SSLSocketFactory factory = sslSocketFactory != null ? sslSocketFactory
                : SSLContext.getDefault().getSocketFactory();
        // The host is passed for the TLS handshake and the port is taken from the plain socket.
        SSLSocket tls = (SSLSocket) factory.createSocket(plain, host, plain.getPort(), true);
        SSLParameters parameters = tls.getSSLParameters();
        // With the "HTTPS" algorithm the handshake also checks that the certificate names the
        // host.
        parameters.setEndpointIdentificationAlgorithm("HTTPS");
        tls.setSSLParameters(parameters);
        tls.startHandshake();
        if (CertificateHolder.getInstance() != null) {
            CertificateHolder.getInstance().setCertificates(tls.getSession().getPeerCertificates());
        }
        socket = tls;
        // The stream restarts over TLS; openStream moves writer and parser to the TLS socket.
        features = openStream(tls);

        XmlElement mechanisms = features.getChild("mechanisms", "urn:ietf:params:xml:ns:xmpp-sasl");
        PlainSaslMechanism sasl = new PlainSaslMechanism(this, account, account.getPassword());
        // Only PLAIN is used, found by matching a mechanism element's text content.
        if (mechanisms == null || !hasChild(mechanisms, "mechanism", sasl.getMechanismName())) {
            throw new XmppException("server offers no PLAIN");
        }
        XmlElement auth = element("auth", "urn:ietf:params:xml:ns:xmpp-sasl");
        auth.setAttribute("mechanism", sasl.getMechanismName());
        auth.content = sasl.getClientFirstMessage();
        sendElement(auth);
        XmlElement outcome = readElement();
        // A refusal is reported as UNAUTHORIZED and not retried.
        if (!"success".equals(outcome.name)) {
            fail(ConnectionState.UNAUTHORIZED);
            return false;
        }
        // After SASL success the stream restarts again, and these are the features of the
        // authenticated stream.
        features = openStream(tls);
        csi = features.getChild("csi", "urn:xmpp:csi:0") != null;
        boolean sm = features.getChild("sm", "urn:xmpp:sm:" + SM_VERSION) != null;

        // If the server refuses to resume, the fresh session below follows on this same stream.
        if (resuming && sm && resume()) {
            setState(ConnectionState.ONLINE);
            return true;
        }
        // A fresh session cannot reference the old one, so its id and unacknowledged stanzas are
        // dropped.
        smId = null;
        smEnabled = false;
        synchronized (outgoing) {
            outgoing.clear();
        }
        bind();
        if (sm) {
            // The server counts our stanzas from the enable request on, so they are kept from here.
            synchronized (writeLock) {
                // Setting smEnabled inside writeLock means no concurrent sendStanza can write a
                // stanza the server counts without also queueing it.
                serverHandled = 0;
                sendElement(new SmEnable(SM_VERSION, true));
                smEnabled = true;
            }
        }
        setState(ConnectionState.ONLINE);
        // Reached only for a fresh session; a resumed one returned above without these calls.
        if (connectedListener != null) {
            connectedListener.onConnected(account);
        }
        for (Listener listener : connectedListeners) {
            listener.onConnected(account);
        }
        // The disco requests go out now, and their replies come back through route() once
        // readStanzas runs.
        discoverServices();
        return true;
    }

    /** Sends the stream header on the socket and reads up to the server's stream features. */
    private XmlElement openStream(Socket on) throws IOException, XmlPullParserException, XmppException {
        // Every stream opening gets a new writer and parser on the given socket.
        writer = new BufferedWriter(new OutputStreamWriter(on.getOutputStream(), StandardCharsets.UTF_8));
        parser = Xml.newPullParser();
        // With namespaces off, names keep their prefixes, which is why "stream:stream" and
        // "stream:features" are compared literally.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new InputStreamReader(on.getInputStream(), StandardCharsets.UTF_8));
        synchronized (writeLock) {
            writer.write("<?xml version='1.0'?><stream:stream xmlns='jabber:client'"
                    + " xmlns:stream='http://etherx.jabber.org/streams' version='1.0' to='"
                    + account.getServer() + "' xml:lang='en'>");
            writer.flush();
        }
        // Skips the XML declaration and whitespace before the server's stream header.
        while (parser.next() != XmlPullParser.START_TAG) {
            if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new IOException("stream closed");
            }
        }
        // The parser is left inside the stream element, so readElement then reads its children one
        // by one.
        if (!"stream:stream".equals(parser.getName())) {
            throw new XmppException("not an XMPP stream: " + parser.getName());
        }
        XmlElement features = readElement();
        if (!"stream:features".equals(features.name)) {
            throw new XmppException("no stream features");
        }
        return features;
    }

    /** Tries to resume the session; false (and a fresh session follows) when the server refuses. */
    private boolean resume() throws IOException, XmlPullParserException, XmppException {
        // Sends the number of stanzas we handled, so the server can resend what we missed.
        sendElement(new SmResume(smId, stanzasReceived, SM_VERSION));
        XmlElement answer = readElement();
        if (!"resumed".equals(answer.name)) {
            return false;
        }
        // Example: with 5 queued, serverHandled 2 and h 4, two stanzas leave the queue and
        // serverHandled becomes 4.
        acknowledged(Integer.parseInt(answer.getAttribute("h")));
        List<Stanza> unacked;
        synchronized (outgoing) {
            // The queue is emptied before the resend because sendStanza queues each stanza again;
            // smEnabled is still true from the earlier session.
            unacked = new ArrayList<>(outgoing);
            outgoing.clear();
        }
        for (Stanza stanza : unacked) {
            sendStanza(stanza, null, null);
        }
        return true;
    }

    private void bind() throws IOException, XmlPullParserException, XmppException {
        IqStanza bind = new IqStanza(0);
        bind.setAttribute("id", UUID.randomUUID().toString());
        XmlElement request = bind.addChild("bind", "urn:ietf:params:xml:ns:xmpp-bind");
        String resource = account.getResource();
        // An empty resource lets the server choose one.
        if (!resource.isEmpty()) {
            request.addChild("resource").content = resource;
        }
        sendElement(bind);
        XmlElement answer = readElement();
        XmlElement bound = answer.getChild("bind", "urn:ietf:params:xml:ns:xmpp-bind");
        if (!"result".equals(answer.getAttribute("type")) || bound == null || bound.getChild("jid") == null) {
            throw new XmppException("resource binding failed");
        }
        String jid = bound.getChild("jid").content;
        // Keeps the text after the first '/': "user@host/abc" gives "abc"; with no '/', indexOf
        // gives -1, so the whole jid is kept.
        account.setResource(jid.substring(jid.indexOf('/') + 1));
    }

    /** Asks the server for its items and records the disco#info features of it and of each item. */
    private void discoverServices() {
        // The server's own features are requested before its items are listed.
        String server = account.getServer();
        discoverFeatures(server);
        IqStanza items = new IqStanza(2);
        items.setAttribute("to", server);
        items.getQuery().setAttribute("xmlns", "http://jabber.org/protocol/disco#items");
        sendIq(items, (resultAccount, result) -> {
            XmlElement query = result.getChild("query");
            // Only a type 1 reply that has a query is used; any other reply is ignored.
            if (result.getType() == 1 && query != null) {
                for (XmlElement item : query.getChildren("item")) {
                    if (item.getAttribute("jid") != null) {
                        discoverFeatures(item.getAttribute("jid"));
                    }
                }
            }
        });
    }

    private void discoverFeatures(String jid) {
        IqStanza info = new IqStanza(2);
        info.setAttribute("to", jid);
        info.getQuery().setAttribute("xmlns", "http://jabber.org/protocol/disco#info");
        sendIq(info, (resultAccount, result) -> {
            XmlElement query = result.getChild("query");
            if (result.getType() == 1 && query != null) {
                List<String> features = new ArrayList<>();
                for (XmlElement feature : query.getChildren("feature")) {
                    features.add(feature.getAttribute("var"));
                }
                // Each reply replaces the earlier list for that JID; writes come from the reader
                // thread.
                discoveredFeatures.put(jid, features);
            }
        });
    }

    /** Reads top-level elements until the server ends the stream. */
    private void readStanzas() throws IOException, XmlPullParserException, XmppException {
        // Left only by an exception; the end of the stream shows up as an IOException from
        // readElement.
        while (true) {
            XmlElement element = readElement();
            switch (element.name) {
                case "message":
                case "presence":
                case "iq":
                    if (smEnabled) {
                        // Counted before routing; this count is the h of our acks and of a resume
                        // request.
                        stanzasReceived++;
                    }
                    route(element);
                    break;
                case "r":
                    // Answers the server's request with the current count.
                    sendElement(new SmAck(stanzasReceived, SM_VERSION));
                    break;
                case "a":
                    acknowledged(Integer.parseInt(element.getAttribute("h")));
                    break;
                case "enabled":
                    // The server counts only stanzas after it confirms, so the count restarts
                    // here.
                    stanzasReceived = 0;
                    boolean resumable = "true".equals(element.getAttribute("resume"))
                            || "1".equals(element.getAttribute("resume"));
                    // Only "true" or "1" makes the session resumable; otherwise smId stays null
                    // and a drop ends the connection.
                    smId = resumable ? element.getAttribute("id") : null;
                    break;
                case "failed":
                    // The server refused stream management: stanzas are no longer queued and the
                    // kept ones are dropped.
                    smEnabled = false;
                    synchronized (outgoing) {
                        outgoing.clear();
                    }
                    break;
                case "stream:error":
                    // Propagates to run as an XmppException, so the session ends as ERROR without
                    // resuming.
                    throw new XmppException("stream error");
                default:
                    break;
            }
        }
    }

    private void route(XmlElement element) throws IOException {
        String id = element.getAttribute("id");
        if ("iq".equals(element.name)) {
            IqStanza iq = copy(element, new IqStanza());
            int type = iq.getType();
            // Results and errors go to the sendIq listener with that id, which is removed so it
            // fires once; replies without a listener are dropped.
            if (type == 1 || type == -1) {
                IqResultListener listener = id == null ? null : iqListeners.remove(id);
                if (listener != null) {
                    listener.onIqResult(account, iq);
                }
            } else if (type == 2 && iq.getChild("ping", "urn:xmpp:ping") != null) {
                sendStanza(iq.createReply(1), null, null);
            } else if (iqHandler != null) {
                iqHandler.onIqResult(account, iq);
            } else {
                // With no iqHandler, the request gets a service-unavailable error reply.
                IqStanza error = iq.createReply(-1);
                error.addChild("error").setAttribute("type", "cancel")
                        .addChild("service-unavailable", "urn:ietf:params:xml:ns:xmpp-stanzas");
                sendStanza(error, null, null);
            }
        } else if ("message".equals(element.name)) {
            MessageStanza message = copy(element, new MessageStanza());
            StanzaListener listener = id == null ? null : responseListeners.remove(id);
            if (listener != null) {
                listener.onResponse(account, message);
            }
            if (messageHandler != null) {
                messageHandler.onMessage(account, message);
            }
        } else {
            PresenceStanza presence = copy(element, new PresenceStanza());
            if (presenceHandler != null) {
                presenceHandler.onPresence(account, presence);
            }
        }
    }

    /**
     * Turns the generic parsed element into a typed stanza by moving over its attributes, children
     * and content.
     */
    private static <T extends XmlElement> T copy(XmlElement from, T to) {
        to.attributes.putAll(from.attributes);
        to.children.addAll(from.children);
        to.content = from.content;
        return to;
    }

    /** The server has handled h of our stanzas: the newly acknowledged ones leave the queue. */
    private void acknowledged(int h) {
        // Stanzas are collected under the queue lock and reported after it is released.
        List<Stanza> acked = new ArrayList<>();
        synchronized (outgoing) {
            // Example: serverHandled 3, h 5 and four queued stanzas: two are removed and
            // serverHandled reaches 5.
            while (serverHandled < h && !outgoing.isEmpty()) {
                acked.add(outgoing.removeFirst());
                serverHandled++;
            }
            // Follows the server's count even when the queue ran out first.
            serverHandled = h;
        }
        for (Stanza stanza : acked) {
            String id = stanza.getId();
            if (id == null) {
                continue;
            }
            if (ackListener != null) {
                ackListener.onAccountString(account, id);
            }
            StanzaListener listener = responseListeners.remove(id);
            if (listener != null) {
                // A null response means the stanza was acknowledged, not answered.
                listener.onResponse(account, null);
            }
        }
    }

    /** Reads the next whole element of the stream, with its children and text. */
    private XmlElement readElement() throws IOException, XmlPullParserException {
        // Text between stanzas is skipped; an end tag here is the server closing the stream.
        int event = parser.next();
        while (event != XmlPullParser.START_TAG) {
            if (event == XmlPullParser.END_TAG || event == XmlPullParser.END_DOCUMENT) {
                throw new IOException("stream ended");
            }
            event = parser.next();
        }
        return readTree();
    }

    /** Reads the element whose start tag the parser is on, up to its end tag. */
    private XmlElement readTree() throws IOException, XmlPullParserException {
        XmlElement element = new XmlElement(parser.getName());
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            element.attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        StringBuilder text = new StringBuilder();
        int event;
        // Child elements are read recursively, and text parts are joined.
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.START_TAG) {
                element.children.add(readTree());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new IOException("stream ended");
            }
        }
        // Only leaf elements keep text: <body>hi</body> gets "hi", and text beside child elements
        // is dropped.
        if (element.children.isEmpty() && text.length() > 0) {
            element.content = text.toString();
        }
        return element;
    }

    /**
     * Writes a stanza, giving it an id when it has none. Under stream management it is kept until
     * the server acknowledges it, and an ack is requested for messages.
     */
    public void sendStanza(Stanza stanza, Flag sentListener, StanzaListener responseListener) {
        // The id is assigned before the listener is registered, because the listener is keyed by
        // it.
        if (stanza.getId() == null) {
            stanza.setAttribute("id", UUID.randomUUID().toString());
        }
        if (responseListener != null) {
            responseListeners.put(stanza.getId(), responseListener);
        }
        try {
            synchronized (writeLock) {
                // The stanza is queued before it is written, so an ack arriving right after finds
                // it, and both steps share writeLock so the queue order matches the order on the
                // wire.
                if (smEnabled) {
                    synchronized (outgoing) {
                        outgoing.add(stanza);
                    }
                }
                write(stanza);
                // Only messages request an ack at once; other stanzas are acknowledged by a later
                // request or the server's own ack.
                if (smEnabled && "message".equals(stanza.name)) {
                    write(new SmRequest(SM_VERSION));
                }
            }
            // Called only after a successful write; on an IOException it is skipped.
            if (sentListener != null) {
                sentListener.onSent(account, stanza);
            }
        } catch (IOException e) {
            // The reader sees the broken stream and resumes or ends the connection.
        }
    }

    /** Sends the iq; the listener gets the result or error reply that carries its id. */
    public void sendIq(IqStanza iq, IqResultListener listener) {
        // An existing id is kept; sendStanza will not change it.
        if (iq.getId() == null) {
            iq.setAttribute("id", UUID.randomUUID().toString());
        }
        if (listener != null) {
            iqListeners.put(iq.getId(), listener);
        }
        sendStanza(iq, null, null);
    }

    /** Tells the server the client is in active use (XEP-0352), when it supports that. */
    public void sendActive() {
        // Only when the last login saw the client state feature and the session is online.
        if (csi && state == ConnectionState.ONLINE) {
            try {
                sendElement(element("active", "urn:xmpp:csi:0"));
            } catch (IOException ignored) {
                // the reader notices the broken stream
            }
        }
    }

    /**
     * Written directly, outside the ack queue and the count, for elements that are not stanzas.
     */
    public void sendElement(XmlElement element) throws IOException {
        synchronized (writeLock) {
            write(element);
        }
    }

    private void write(XmlElement element) throws IOException {
        // A local copy, so the null check and the write use the same writer even if closeSocket
        // runs meanwhile.
        Writer out = writer;
        if (out == null) {
            throw new IOException("not connected");
        }
        out.write(element.toString());
        out.flush();
    }

    /**
     * Ends the session. Graceful: a StreamCloser waits up to three seconds for outstanding acks,
     * then closes the stream and socket; otherwise the socket is closed at once.
     */
    public void disconnect(boolean graceful) {
        // Set first, so the reader's coming failure is reported as OFFLINE and not resumed.
        closing = true;
        Socket current = socket;
        if (graceful) {
            if (smEnabled) {
                try {
                    sendElement(new SmRequest(SM_VERSION));
                } catch (IOException ignored) {
                    // nothing more can be sent
                }
            }
            // The closer gets the socket taken above, not whatever the field holds later.
            new StreamCloser(this, current).start();
        } else {
            closeSocket();
        }
    }

    /**
     * A missing preference makes parseInt(null) throw NumberFormatException, giving 5222; "0" or
     * "-1" also gives 5222.
     */
    private int port() {
        try {
            int port = Integer.parseInt(context.getSharedPreferences("SettingsHolder", Context.MODE_PRIVATE)
                    .getString("XMPP_PORT", null));
            return port > 0 ? port : DEFAULT_PORT;
        } catch (NumberFormatException e) {
            return DEFAULT_PORT;
        }
    }

    private static XmlElement element(String name, String xmlns) {
        XmlElement element = new XmlElement(name);
        element.setAttribute("xmlns", xmlns);
        return element;
    }

    /**
     * Matches by text content: a child <mechanism>PLAIN</mechanism> matches "PLAIN".
     */
    private static boolean hasChild(XmlElement parent, String name, String content) {
        for (XmlElement child : parent.getChildren(name)) {
            if (content.equals(child.content)) {
                return true;
            }
        }
        return false;
    }

    /** Writes single elements to the stream, as the service's ack requests do. */
    public class TagWriter {
        /**
         * Goes through sendElement, so it shares writeLock and is neither queued nor counted for
         * acks.
         */
        public void write(XmlElement element) throws IOException {
            sendElement(element);
        }
    }
}
