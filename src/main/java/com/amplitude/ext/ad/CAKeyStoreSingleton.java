/*
 * Builds a TLS socket factory that trusts only the CA certificate shipped in the app's assets.
 * getInstance creates the single instance on its first call. The constructor parses the asset as
 * an X.509 certificate into an empty in-memory key store, and getSSLSocketFactory turns that store
 * into trust managers for a TLS context.
 */
package com.amplitude.ext.ad;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class CAKeyStoreSingleton {

    private static CAKeyStoreSingleton _instance;
    private static final String LBE_BACKEND_CA_CERT_FILE = "ca.crt.der";

    private KeyStore keyStore;

    public static CAKeyStoreSingleton getInstance(Context context) {
        if (_instance == null) {
            _instance = new CAKeyStoreSingleton(context.getApplicationContext());
        }
        return _instance;
    }

    private CAKeyStoreSingleton(Context context) {
        KeyStore keyStore;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream caInput = new BufferedInputStream(context.getAssets().open(LBE_BACKEND_CA_CERT_FILE));
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
            } finally {
                caInput.close();
            }
            // load(null, null) creates an empty store, which must happen before
            // setCertificateEntry can add the certificate under the alias "ca".
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
        } catch (Exception e) {
            e.printStackTrace();
            keyStore = null;
        }
        this.keyStore = keyStore;
    }

    private KeyStore getKeyStore() {
        return keyStore;
    }

    public SSLSocketFactory getSSLSocketFactory() throws NoSuchAlgorithmException,
            KeyStoreException, KeyManagementException {
        if (keyStore == null) {
            throw new RuntimeException("No KeyStore");
        }

        TrustManagerFactory tmf =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(getKeyStore());
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered, and a null SecureRandom lets
        // the provider choose its own.
        context.init(null, tmf.getTrustManagers(), null);
        return context.getSocketFactory();
    }

}
