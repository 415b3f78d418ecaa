/*
 * An HttpClient SSL socket factory that creates its sockets from its own SSLContext, set up with
 * trust managers built from the given trust store. Both createSocket overrides delegate to that
 * context's socket factory; the layered form wraps an already connected socket for the given host
 * and port.
 */
package com.elsadex.wifi.models;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class FujifilmSSLSocketFactory extends SSLSocketFactory {

    /**
     * The context is created during field initialisation, before the constructor body runs; the
     * constructor's throws clause covers NoSuchAlgorithmException from getInstance.
     */
    SSLContext sslContext = SSLContext.getInstance("SSL");

    public FujifilmSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(truststore);

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(truststore);

        // Null key managers mean no client certificate is offered, and a null SecureRandom uses
        // the default source.
        sslContext.init(null, tmf.getTrustManagers(), null);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket() throws IOException
    {
        return sslContext.getSocketFactory().createSocket();
    }
}
