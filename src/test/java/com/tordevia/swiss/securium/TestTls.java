package com.tordevia.swiss.securium;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The one certificate of the test JVM's loopback HTTPS stand-ins (sign-in, web services, TURN
 * credentials), made once: the app's HTTP clients keep the trust they were built with, so every
 * stand-in shows the same certificate and the JVM trusts it before the first test starts the app.
 */
public final class TestTls {
    private static final String[] HOSTS = {"test.auth-host.example", "test.service.example", "test.portal.example",
            "test.provider.example"};
    private static SSLContext server;

    private TestTls() {
    }

    /**
     * The servers' side. The JVM's first call (TrustStandIns, before the first test) makes the certificate and has
     * the JVM trust it; each Robolectric sandbox loads this class anew and takes the certificate made then.
     */
    public static synchronized SSLContext server() throws Exception {
        if (server != null) {
            return server;
        }
        File dir = new File("target/test-tls").getAbsoluteFile();
        dir.mkdirs();
        File trustFile = new File(dir, "trust.p12");
        // The trust store property is JVM-wide and outlives each Robolectric sandbox's fresh copy
        // of this class, so only the first load makes a certificate. Later loads reuse the
        // server.p12 already on disk.
        boolean first = !trustFile.getPath().equals(System.getProperty("javax.net.ssl.trustStore"));
        if (first) {
            StringBuilder names = new StringBuilder();
            for (String host : HOSTS) {
                names.append(names.length() == 0 ? "subjectAltName=" : ",").append("DNS:").append(host);
            }
            // The relative file names resolve in dir, because run sets dir as the working
            // directory.
            run(dir, "openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "2", "-keyout", "key.pem",
                    "-out", "cert.pem", "-subj", "/CN=" + HOSTS[0], "-addext", names.toString());
            run(dir, "openssl", "pkcs12", "-export", "-inkey", "key.pem", "-in", "cert.pem", "-out", "server.p12",
                    "-passout", "pass:secret");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir, "server.p12"))) {
            keys.load(in, "secret".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "secret".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        if (first) {
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            // The store openssl exported holds one entry, so its first alias is the server's
            // certificate.
            trust.setCertificateEntry("test", keys.getCertificate(keys.aliases().nextElement()));
            try (FileOutputStream out = new FileOutputStream(trustFile)) {
                trust.store(out, "secret".toCharArray());
            }
            // for the clients that ask the platform's trust (OkHttp) and for those that take the default (HttpsURLConnection)
            System.setProperty("javax.net.ssl.trustStore", trustFile.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "secret");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(trust);
            SSLContext client = SSLContext.getInstance("TLS");
            client.init(null, trustManagers.getTrustManagers(), null);
            // This must happen before the app builds its HTTP clients, since they keep the trust
            // they were built with.
            SSLContext.setDefault(client);
            HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
        }
        server = tls;
        return server;
    }

    private static void run(File dir, String... command) throws Exception {
        // Each step overwrites setup.log, so after a failure the log holds only the failing step's
        // output.
        Process step = new ProcessBuilder(command).directory(dir).redirectErrorStream(true)
                .redirectOutput(new File(dir, "setup.log")).start();
        // If waitFor times out, the short-circuit skips exitValue, which would throw on a process
        // that is still running.
        if (!step.waitFor(60, TimeUnit.SECONDS) || step.exitValue() != 0) {
            throw new IllegalStateException("failed: " + String.join(" ", command) + ", see " + dir + "/setup.log");
        }
    }
}
