/*
 * Wraps a default TLS socket factory so that each SSL socket it creates has only TLS 1.1 and 1.2
 * enabled. The constructor builds the delegate factory. Each createSocket overload forwards to the
 * delegate and passes the new socket through enforceTls before returning it. Cipher suite queries
 * are forwarded unchanged.
 */
package com.selvorix.cloud.commons.sync;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TLSSocketFactory extends SSLSocketFactory {
    public SSLSocketFactory delegate;

    public TLSSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext context = SSLContext.getInstance("TLS");
        // Passing null for all three arguments makes the context use the installed default key
        // managers, trust managers and secure random source.
        context.init(null, null, null);
        delegate = context.getSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(final Socket s, final String host,
                               final int port, final boolean autoClose) throws IOException {
        // Layers TLS over an already connected socket. autoClose decides whether closing the
        // returned socket also closes s.
        return enforceTls(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(final String host, final int port)
            throws IOException, UnknownHostException {
        return enforceTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(final String host, final int port,
                               final InetAddress localHost, final int localPort) throws IOException,
            UnknownHostException {
        return enforceTls(delegate.createSocket(host, port, localHost,
                localPort));
    }

    @Override
    public Socket createSocket(final InetAddress host, final int port)
            throws IOException {
        return enforceTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(final InetAddress address, final int port,
                               final InetAddress localAddress, final int localPort)
            throws IOException {
        return enforceTls(delegate.createSocket(address, port, localAddress,
                localPort));
    }

    // Restricts SSL sockets to TLS 1.1 and 1.2
    public final Socket enforceTls(final Socket underlyingSocket) {
        // A null socket or a non-SSL socket is returned untouched. Only SSLSocket instances get
        // their protocol list changed.
        if (underlyingSocket != null) {
            if (underlyingSocket instanceof SSLSocket) {
                final SSLSocket sockla = (SSLSocket) underlyingSocket;
                final String[] supports = new String[]{"TLSv1.1",
                        "TLSv1.2"};
                // setEnabledProtocols replaces the whole list, so any other version enabled by
                // default is switched off. It throws IllegalArgumentException if the platform does
                // not support a named version.
                sockla.setEnabledProtocols(supports);
            }
        }
        return underlyingSocket;
    }

}
