/*
 * Builds a TLS SSLContext whose trust store holds one certificate read from the app's assets and
 * caches it in a static field. Connections that use this context accept servers whose chains lead
 * to that certificate.
 */
package com.melredor.zhuanba.api;

import com.melredor.zhuanba.App;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class SslHelper {
    private static SSLContext sslContext;

    /**
     * Created lazily on first use; if creation failed the field stays null, so each later call
     * tries again.
     */
    public static SSLContext getSslContext() {
        if (sslContext == null) {
            sslContext = createSslContext();
        }
        return sslContext;
    }

    private static SSLContext createSslContext() {
        SSLContext instance;
        try {
            instance = SSLContext.getInstance("TLS");
            KeyStore instance2 = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty keystore, so the one certificate added next is
            // the only trust anchor.
            instance2.load(null);
            instance2.setCertificateEntry("srca", loadCertificate());
            TrustManagerFactory instance3 = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            instance3.init(instance2);
            // Null key managers mean no client certificate is offered.
            instance.init(null, instance3.getTrustManagers(), new SecureRandom());
            return instance;
        } catch (Exception e) {
            return null;
        }
    }

    private static X509Certificate loadCertificate() throws IOException, CertificateException {
        InputStream open = App.getInstance().getAssets().open("");
        return (X509Certificate) CertificateFactory.getInstance("").generateCertificate(open);
    }
}
