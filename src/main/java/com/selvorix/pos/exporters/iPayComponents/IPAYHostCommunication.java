/*
 * Performs one request and reply exchange with a payment host on a background thread.
 * doInBackground checks the host, port and request, opens a plain socket, sends the whole request
 * through Write, and reads a reply framed by a two-byte length header, with Read filling in the
 * body. Read and Write are static helpers that IPAYUpdateHostComm also calls. getConnection builds
 * a TLS socket whose trust manager reads the static trustedCertificate; that certificate is shared
 * by every caller and must be set before connecting for the self-signed path to apply. The task
 * yields the full framed reply including its header, or null on any validation, write or
 * short-read failure.
 */
package com.selvorix.pos.exporters.iPayComponents;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.selvorix.base.common.psCommon;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class IPAYHostCommunication extends AsyncTask<Void, Void, byte[]> {

	/**
	 * Number of bytes at the start of every reply that give the length of the rest of the packet.
	 */
	public static final int LENGHT_OF_SIZE_HEADER = 2;
	/**
	 * Static and shared: getConnection's trust manager reads it during each handshake, so
	 * assigning it affects every connection made afterwards.
	 */
	public static X509Certificate trustedCertificate;
	public byte[] request;
	public String host;
	public int port;
	public byte[] fingerprint;

	public IPAYHostCommunication(String host, int port, byte[] request, byte[] fingerprint) {
		this.host = host;
		this.port = port;
		this.fingerprint = fingerprint;
		this.request = request;
	}

	/*
	 * Read data from input stream
	 */
	public static int Read(InputStream is, byte[] byBuffer, int offset, int iSize) {
		// Loops until iSize bytes land in byBuffer from offset, a read returns zero or less, or 40
		// seconds of uptime pass. It returns the count gathered so far, and because exceptions are
		// swallowed, a caller learns of a failure only from a count below iSize.
		int iTotalBytesRead = 0;
		int iBytesRead;

		// The deadline is checked only between reads, so a single blocking read can run past it;
		// the socket's read timeout is what bounds each individual call.
		long lTimeoutTime = SystemClock.uptimeMillis() + 40000;

		try {
			do {
				if (SystemClock.uptimeMillis() > lTimeoutTime) {
					return iTotalBytesRead;
				}
				// Each read resumes where the last one stopped and asks only for the missing
				// bytes, e.g. iSize 10 after 4 bytes requests 6 at offset+4.
				iBytesRead = is.read(byBuffer, offset + iTotalBytesRead, iSize - iTotalBytesRead);
				iTotalBytesRead += iBytesRead;
			} while ((iBytesRead > 0) && (iTotalBytesRead < iSize));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return iTotalBytesRead;

	}


	/*
	 * Write data to output stream
	 */

	public static int Write(Socket s, byte[] byBuffer, int position, int iSize) {

		// Writes iSize bytes from position in one call and flushes. It returns iSize on success
		// and 0 on any exception, so callers compare the result with the length they passed.
		long lTimeoutTime = SystemClock.uptimeMillis() + 20000;

		try {
			OutputStream os = null;

			psCommon.INSTANCE.isExtendedLog();

			os = s.getOutputStream();
			psCommon.INSTANCE.isExtendedLog();

			if (SystemClock.uptimeMillis() > lTimeoutTime) {
				psCommon.INSTANCE.isExtendedLog();
				return 0;
			} else {
				psCommon.INSTANCE.isExtendedLog();
				os.write(byBuffer, position, iSize);
				psCommon.INSTANCE.isExtendedLog();
				os.flush();
				psCommon.INSTANCE.isExtendedLog();
			}

			return iSize;
		} catch (Exception e) {
			if (psCommon.INSTANCE.isExtendedLog()) {
				e.getMessage();
			}
			e.printStackTrace();
			return 0;
		}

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
	 * Builds a TLS socket to hostName:port. A key store holding only trustedCertificate (when set)
	 * feeds a TrustManagerFactory, and its first X509TrustManager becomes the fallback inside a
	 * wrapper. The default host name verifier must then accept hostName against the session, or
	 * the socket is closed and SSLPeerUnverifiedException is thrown.
	 */
	public static SSLSocket getConnection(String hostName, int port) throws IOException {
		SSLContext context;
		TrustManagerFactory tmf = null;
		try {
			KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with null initialises an empty store so that entries can be added to it.
			ks.load(null, null);

			// The alias is the certificate's subject distinguished name.
			if (trustedCertificate != null)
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

		// A final copy is needed so the anonymous trust manager can capture it.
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
					if (getTrustedCertificate() != null) {
						// The presented issuer string has "Intercard" replaced by "ICARD" and is
						// then compared case-insensitively with the trusted certificate's issuer
						// string.
						boolean encontrado = certs[0].getIssuerDN().toString().replace("Intercard", "ICARD").equalsIgnoreCase(trustedCertificate.getIssuerDN().toString());
						// The signature is checked both ways: the trusted key verifies the
						// presented certificate, or the presented key verifies the trusted one.
						if (encontrado && (isSignedBy(certs[0], trustedCertificate.getPublicKey()) || isSignedBy(trustedCertificate, certs[0].getPublicKey())))
							return;
					}
				}
				// Any other chain, or a self-signed one that fails the checks above, goes to the
				// store-based manager, which trusts only the anchors in that store.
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

			psCommon.INSTANCE.isExtendedLog();
			socket = (SSLSocket) context.getSocketFactory().createSocket(hostName, port);
			socket.setSoTimeout(40000);
			// Sockets from an SSLSocketFactory do not check host names themselves; getSession also
			// drives the handshake if none has run yet.
			if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(hostName, socket.getSession())) {
				socket.close();
				throw new SSLPeerUnverifiedException("Host name does not match certificate: " + hostName);
			}


			psCommon.INSTANCE.isExtendedLog();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}

		// Null if the TLS context could not be created or initialised.
		return socket;
	}

	/**
	 * Runs on the AsyncTask worker thread. An empty host, an empty request or a negative port each
	 * return null before any connection is made.
	 */
	@Override
	public byte[] doInBackground(Void... arg0) {

		byte[] response = null, packetBytes = null;
		Socket s = null;

		psCommon.INSTANCE.isExtendedLog();

		if (host == null || host.equalsIgnoreCase("")) {
			if(psCommon.INSTANCE.isExtendedLog()){
				Log.e("Stage 4/5 Update: ", "Invalid Host Address.");
			}

			return null;
		}

		if (request == null || request.length == 0) {
			return null;
		}

		if (port < 0) {
			if(psCommon.INSTANCE.isExtendedLog()){
				Log.e("Stage 4/5 Update: ", "Invalid Host Port.");
			}
			return null;
		}

		byte[] headerRT = new byte[LENGHT_OF_SIZE_HEADER];
		int t4;

		MPOSGetCertificate mposcert = new MPOSGetCertificate();
		if(fingerprint!=null){
			int length = fingerprint.length;
		}
		if(psCommon.INSTANCE.isExtendedLog()){
			Log.e("Stage 4/5 Update: ", "No fingerprint found.");
		}


		try {
			// Uses a plain socket, not getConnection. The 40000 ms timeout makes each blocking
			// read throw instead of waiting forever.
			s = new Socket(host, port);
			s.setSoTimeout(40000);
			psCommon.INSTANCE.isExtendedLog();
			psCommon.INSTANCE.isExtendedLog();

			t4 = IPAYHostCommunication.Write(s, this.request, 0, this.request.length);
			psCommon.INSTANCE.isExtendedLog();
			// A short write aborts the exchange with a null result.
			if (t4 != (this.request.length))
				return null;
			InputStream is = null;
			is = s.getInputStream();
			psCommon.INSTANCE.isExtendedLog();

			int packetSize = LENGHT_OF_SIZE_HEADER;
			// The 2-byte header holds the length of the rest of the packet, read as hex
			int readed = is.read(headerRT, 0, LENGHT_OF_SIZE_HEADER);
			psCommon.INSTANCE.isExtendedLog();
			if (readed == LENGHT_OF_SIZE_HEADER) {
				// The header string is parsed in base 16, so "012C" gives 300 and packetSize
				// becomes 302.
				int packetSizeToread = Integer.parseInt(MPOSCommunication.bytesToHex(headerRT), 16);
				packetSize += packetSizeToread;
				packetBytes = new byte[packetSize];

				// The header is kept at the front, so the returned array is the whole frame.
				System.arraycopy(headerRT, 0, packetBytes, 0, LENGHT_OF_SIZE_HEADER);

				// Read fills everything after the header; only an exact total makes the response
				// non-null, and otherwise the buffer is zeroed.
				if (readed + Read(is, packetBytes, readed, packetSize - readed) == packetSize) {
					response = packetBytes;
				} else {
					// Clean Array.
					Arrays.fill(packetBytes, 0, packetBytes.length, new Byte("0").byteValue());
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			// On an I/O failure, any partly filled buffer is zeroed before returning null.
			if (packetBytes != null) {
				// Clean Array.
				Byte pad = new Byte("0");
				Arrays.fill(packetBytes, 0, packetBytes.length, pad.byteValue());
			}
		}

		// Closes both streams and then the socket; any error during closing is ignored.
		try {
			s.getOutputStream().close();
			s.getInputStream().close();
			s.close();
		} catch (Exception ex) {
		}

		return response;
	}

}
