package com.tordevia.swiss.securium;

import com.tordevia.swiss.securium.xmpp.TestProsody;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

import standin.AuthHost;

/**
 * The sign-in service of the test product ("test"): the stand-in token server on the address the
 * test hosts file gives test.auth-host.example, on the HTTPS port the app's token URL names, with the
 * test certificate that the JVM trusts (TestTls). It knows the prosody users alice and bob.
 */
public final class TestAuthHost {
    public static final String PRODUCT = "test";
    public static final String HOST = PRODUCT + ".auth-host.example";
    public final AuthHost server;

    public TestAuthHost() throws Exception {
        SSLContext serverTls = TestTls.server();

        Map<String, String> users = new HashMap<>();
        // These passwords match the ones TestApp.logIn gives its accounts.
        users.put("alice", "alice-secret");
        users.put("bob", "bob-secret");
        InetSocketAddress address = new InetSocketAddress(InetAddress.getByName(HOST), 443);
        // Waits while an earlier run still holds port 443.
        server = TestApp.onItsPort(() -> new AuthHost(address, serverTls, TestProsody.DOMAIN, users));
    }

    public void stop() {
        server.stop();
    }
}
