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
 * test hosts file gives test.auth-host.example, on the HTTPS port the app's token URL names, with a
 * certificate made here for that name; the app's HTTPS client trusts it through the JDK's default
 * socket factory. It knows the prosody users alice and bob.
 */
public final class TestAuthHost {
    public static final String PRODUCT = "test";
    public static final String HOST = PRODUCT + ".auth-host.example";
    public final AuthHost server;
    private final SSLSocketFactory previous;

    public TestAuthHost(String name) throws Exception {
        File dir = new File("target/" + name).getAbsoluteFile();
        dir.mkdirs();
        Process openssl = new ProcessBuilder("openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "2",
                "-keyout", dir + "/key.pem", "-out", dir + "/cert.pem", "-subj", "/CN=" + HOST, "-addext", "subjectAltName=DNS:" + HOST)
                .redirectErrorStream(true).redirectOutput(new File(dir, "setup.log")).start();
        if (!openssl.waitFor(60, TimeUnit.SECONDS) || openssl.exitValue() != 0) {
            throw new IllegalStateException("openssl failed, see " + dir + "/setup.log");
        }
        Certificate certificate;
        try (InputStream pem = new FileInputStream(new File(dir, "cert.pem"))) {
            certificate = CertificateFactory.getInstance("X.509").generateCertificate(pem);
        }
        String key = new String(Files.readAllBytes(new File(dir, "key.pem").toPath()), "US-ASCII")
                .replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        KeyStore keys = KeyStore.getInstance(KeyStore.getDefaultType());
        keys.load(null, null);
        keys.setKeyEntry("server", KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(key))),
                new char[0], new Certificate[]{certificate});
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, new char[0]);
        SSLContext serverTls = SSLContext.getInstance("TLS");
        serverTls.init(keyManagers.getKeyManagers(), null, null);

        KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
        trust.load(null, null);
        trust.setCertificateEntry("server", certificate);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trust);
        SSLContext clientTls = SSLContext.getInstance("TLS");
        clientTls.init(null, trustManagers.getTrustManagers(), null);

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
        previous = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(clientTls.getSocketFactory());
    }

    public void stop() {
        server.stop();
        HttpsURLConnection.setDefaultSSLSocketFactory(previous);
    }
}
