/*
 * Keeps one long-lived plain socket to a host for a multi-message exchange: startComm opens it,
 * sendDataPacketAndReceive writes a message and optionally reads one length-framed reply, and
 * cancel closes it. getCertificates compares the configured fingerprint with the two stored
 * through MPOSGetCertificate and loads the matching certificate into the static
 * trustedCertificate, which getConnection's trust manager then uses for TLS sockets. Framing,
 * timeouts and failure reporting come from IPAYHostCommunication's Read and Write.
 */
package com.selvorix.pos.exporters.iPayComponents;

import android.util.Log;

import com.selvorix.base.common.psCommon;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class IPAYUpdateHostComm {

    /**
     * Set by startComm; it stays null until then, or if connecting failed.
     */
    public Socket socket = null;
    public String host;
    public int port;
    public byte[] fingerprint;
    /**
     * Cleared by getCertificates only when no fingerprint was given; it stays true when a
     * fingerprint matches neither stored slot.
     */
    public boolean hasFingerprint = true;

    /**
     * Static and shared across instances, and written by getCertificates. getConnection uses it
     * without a null check, so a certificate must be loaded before connecting.
     */
    public static X509Certificate trustedCertificate;
    public static final int LENGHT_OF_SIZE_HEADER = 2;

    public IPAYUpdateHostComm(String host, int port, byte[] fingerprint) {
        this.host = host;
        this.port = port;
        this.fingerprint = fingerprint;
    }

    public static X509Certificate getTrustedCertificate() {
        return trustedCertificate;
    }

    private static boolean isSignedBy(X509Certificate cert, PublicKey key) {
        try {
            cert.verify(key);
            return true;
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    /**
     * Same trust scheme as IPAYHostCommunication.getConnection, but with no host name check and no
     * read timeout; returns null if the TLS context cannot be created.
     */
    public static SSLSocket getConnection(String hostName, int port) throws IOException {
        SSLContext context;
        TrustManagerFactory tmf = null;
        try {
            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
            ks.load(null, null);

            ks.setCertificateEntry(trustedCertificate.getSubjectX500Principal().getName(), trustedCertificate);

            tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(ks);

        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        X509TrustManager defaultTrustManager = null;

        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                defaultTrustManager = (X509TrustManager) tm;

                for (X509Certificate certC : ((X509TrustManager) tm).getAcceptedIssuers()) {
                    certC.getSubjectDN().getName();
                    certC.getIssuerDN().getName();
                    psCommon.INSTANCE.isExtendedLog();
                }

                break;
            }
        }

        final X509TrustManager finalDefaultTM = defaultTrustManager;

        TrustManager[] trustManager = new TrustManager[]{new X509TrustManager() {

            @Override
            public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                finalDefaultTM.checkClientTrusted(certs, authType);
            }

            @Override
            public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {

                // A self-signed certificate is accepted only when it matches the trusted certificate's issuer
                // and its signature is bound to the trusted certificate's key
                if (certs[0].getIssuerDN().equals(certs[0].getSubjectDN())) {
                    // The presented issuer has "Intercard" replaced by "ICARD" and is compared
                    // case-insensitively with the trusted issuer, then the signature is checked in
                    // either direction.
                    boolean encontrado = certs[0].getIssuerDN().toString().replace("Intercard", "ICARD").equalsIgnoreCase(trustedCertificate.getIssuerDN().toString());
                    if (encontrado && (isSignedBy(certs[0], trustedCertificate.getPublicKey()) || isSignedBy(trustedCertificate, certs[0].getPublicKey())))
                        return;
                }
                // Chains that are not self-signed, or that fail the checks above, are judged by
                // the store-based manager alone.
                finalDefaultTM.checkServerTrusted(certs, authType);


            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return finalDefaultTM.getAcceptedIssuers();
            }
        }};

        SSLSocket socket = null;

        try {
            context = SSLContext.getInstance("TLS");

            context.init(null, trustManager, null);

            socket = (SSLSocket) context.getSocketFactory().createSocket(hostName, port);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        return socket;
    }

    /**
     * Closing the socket makes a read blocked on it throw; that exception is caught in the I/O
     * helpers and surfaces as a short or null result.
     */
    public void cancel() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries stored slot 1 and then slot 2; the first fingerprint match loads that slot's
     * certificate and returns. No match leaves trustedCertificate unchanged, and exceptions are
     * only printed.
     */
    public void getCertificates() {
        try {
            MPOSGetCertificate mposcert = new MPOSGetCertificate();
            if (fingerprint != null) {
                if (mposcert.equals(mposcert.ReadFingerprints(false, 1), fingerprint)) {
                    CertificateFactory cf = CertificateFactory.getInstance("X.509");
                    InputStream cert = new ByteArrayInputStream(mposcert.ReadCertificate(false, 1));
                    // The field is static, so this assignment replaces the certificate for every
                    // instance and for IPAYHostCommunication's sibling field only by name, not by
                    // reference.
                    this.trustedCertificate = (X509Certificate) cf.generateCertificate(cert);
                    cert.close();
                    return;
                }
                if (mposcert.equals(mposcert.ReadFingerprints(false, 2), fingerprint)) {
                    CertificateFactory cf = CertificateFactory.getInstance("X.509");
                    InputStream cert = new ByteArrayInputStream(mposcert.ReadCertificate(false, 2));
                    this.trustedCertificate = (X509Certificate) cf.generateCertificate(cert);
                    cert.close();
                    return;
                }

            } else {
                hasFingerprint = false;
                if (psCommon.INSTANCE.isExtendedLog()) Log.e("Stage 4/5 Update: ", "No fingerprint found.");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes all of dataToSend and returns null on a short write. With NoReply it returns null
     * right after sending; otherwise it reads one frame with the same two-byte header scheme and
     * returns the whole frame or null.
     */
    public byte[] sendDataPacketAndReceive(byte[] dataToSend, boolean NoReply) {
        byte[] packetToReceive = null;
        byte[] headerRT = new byte[LENGHT_OF_SIZE_HEADER];

        InputStream is = null;
        int t;

        if (IPAYHostCommunication.Write(socket, dataToSend, 0, dataToSend.length) != dataToSend.length) {
            return null;
        }

        try {
            is = socket.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (NoReply) return packetToReceive;

        int packetSize = LENGHT_OF_SIZE_HEADER;

        t = 0;

        try {
            // A single read, so receiving fewer than two bytes leaves the result null.
            t = is.read(headerRT, 0, LENGHT_OF_SIZE_HEADER);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (t == LENGHT_OF_SIZE_HEADER) {

            // The header string is read as base 16, so "0005" adds 5 and packetSize becomes 7.
            packetSize += Integer.parseInt(MPOSCommunication.bytesToHex(headerRT), 16);
            byte[] packetBytes = new byte[packetSize];

            System.arraycopy(headerRT, 0, packetBytes, 0, LENGHT_OF_SIZE_HEADER);

            int readed = t;

            readed += IPAYHostCommunication.Read(is, packetBytes, readed, packetSize - readed);

            // A short body is zeroed and discarded rather than returned.
            if (readed != packetSize) {
                Byte bt = Byte.valueOf("0");

                Arrays.fill(packetBytes, 0, packetBytes.length, bt);
            } else {
                packetToReceive = packetBytes;
            }
        }

        return packetToReceive;
    }

    /**
     * Must run before sendDataPacketAndReceive. A connect failure is only printed, which leaves
     * socket null.
     */
    public void startComm() {
        if (fingerprint != null) {
            int length = fingerprint.length;
        }
        try {
            socket = new Socket(host, port);
            socket.setSoTimeout(40000);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

}
