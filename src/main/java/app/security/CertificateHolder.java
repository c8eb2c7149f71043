package app.security;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the certificate chain that the XMPP server presented in its last TLS handshake, kept in the
 * app's files so the certificate screen can show it after a restart.
 */
public class CertificateHolder {
    /**
     * Not set by the constructor; getInstance returns null until a caller assigns it.
     */
    public static volatile CertificateHolder instance;

    private static final String FILE_NAME = "server_certificates.der";

    private final File file;
    private List<X509Certificate> chain = new ArrayList<>();

    public CertificateHolder(Context context) {
        file = new File(context.getFilesDir(), FILE_NAME);
        // A missing or unreadable file leaves the chain empty, the same as before any handshake.
        if (file.exists()) {
            try {
                chain = decode(Files.readAllBytes(file.toPath()));
            } catch (IOException | CertificateException e) {
                chain = new ArrayList<>();
            }
        }
    }

    public static CertificateHolder getInstance() {
        return instance;
    }

    /** Stores the server's chain (leaf first) as seen in a TLS session's peer certificates. */
    public synchronized void setCertificates(Certificate[] peerCertificates) {
        // Non-X.509 entries are dropped; an array with none of them clears the chain.
        List<X509Certificate> certificates = new ArrayList<>();
        for (Certificate certificate : peerCertificates) {
            if (certificate instanceof X509Certificate) {
                certificates.add((X509Certificate) certificate);
            }
        }
        // Replaced before writing, so a failed write still leaves the new chain in memory; only
        // the file is deleted.
        chain = certificates;
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (X509Certificate certificate : certificates) {
                // DER certificates are written back to back; generateCertificates in decode reads
                // such a concatenation back in the same order.
                out.write(certificate.getEncoded());
            }
        } catch (IOException | CertificateEncodingException e) {
            file.delete();
        }
    }

    /** The server's own certificate, or null before a handshake. */
    public synchronized X509Certificate getCertificate() {
        return chain.isEmpty() ? null : chain.get(0);
    }

    /** The subject of the chain's last (root-most) certificate, or null before a handshake. */
    public synchronized Map<String, String> getRootCert() {
        // With a one-certificate chain this is the server's own subject.
        return chain.isEmpty() ? null : parseName(chain.get(chain.size() - 1).getSubjectX500Principal().getName());
    }

    /**
     * An X.500 name's attributes by type (CN, O, OU, C, ST, L ...), from its RFC 2253 form; a comma
     * or plus escaped with a backslash stays in the value.
     */
    public Map<String, String> parseName(String name) {
        Map<String, String> parts = new LinkedHashMap<>();
        StringBuilder current = new StringBuilder();
        // Runs one past the end with a virtual ',' so the last attribute is stored like the
        // others.
        for (int i = 0; i <= name.length(); i++) {
            char c = i < name.length() ? name.charAt(i) : ',';
            // A backslash as the very last character is kept as a literal.
            if (c == '\\' && i + 1 < name.length()) {
                current.append(name.charAt(++i));
            } else if (c == ',' || c == '+') {
                int eq = current.indexOf("=");
                // Segments with no '=' or starting with it are skipped; a repeated type keeps its
                // last value. "CN=a,O=b\,c" gives CN=a and O=b,c.
                if (eq > 0) {
                    parts.put(current.substring(0, eq).trim().toUpperCase(), current.substring(eq + 1).trim());
                }
                current.setLength(0);
            } else {
                current.append(c);
            }
        }
        return parts;
    }

    /** The certificate's digest with the given algorithm ("SHA-256", "SHA-1"), as colon-separated hex. */
    public static String fingerprint(X509Certificate certificate, String algorithm) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(certificate.getEncoded());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                if (hex.length() > 0) {
                    hex.append(':');
                }
                // Masked to 0-255 so every byte prints as two hex digits, e.g. byte -1 gives FF.
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | CertificateEncodingException e) {
            // An unknown algorithm or unencodable certificate yields "" rather than an exception.
            return "";
        }
    }

    private static List<X509Certificate> decode(byte[] encoded) throws CertificateException {
        List<X509Certificate> certificates = new ArrayList<>();
        for (Certificate certificate : CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(encoded))) {
            certificates.add((X509Certificate) certificate);
        }
        return certificates;
    }
}
