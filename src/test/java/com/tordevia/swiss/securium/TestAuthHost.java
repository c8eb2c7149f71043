package com.tordevia.swiss.securium;

import com.tordevia.swiss.securium.xmpp.TestProsody;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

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

    public TestAuthHost(String name) throws Exception {
        SSLContext serverTls = TestTls.server();

        Map<String, String> users = new HashMap<>();
        users.put("alice", "alice-secret");
        users.put("bob", "bob-secret");
        InetSocketAddress address = new InetSocketAddress(InetAddress.getByName(HOST), 443);
        long deadline = System.currentTimeMillis() + 60000;
        AuthHost started = null;
        while (started == null) {
            try {
                started = new AuthHost(address, serverTls, TestProsody.DOMAIN, users);
            } catch (BindException busy) {
                // another test run on this machine holds the port: wait for it
                if (System.currentTimeMillis() > deadline) {
                    throw busy;
                }
                Thread.sleep(500);
            }
        }
        server = started;
    }

    public void stop() {
        server.stop();
    }
}
