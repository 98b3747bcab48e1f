/*
 * Supplies TLS pieces for GRS network calls: a single shared hostname verifier, and a socket
 * factory whose trust store is read from a brand-prefixed keystore asset.
 */
package com.huawei.hms.framework.network.grs.ssl;

import android.content.Context;

import com.huawei.hms.framework.network.grs.GrsApp;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

import sslkit.KeyStoreSslSocketFactory;
import sslkit.KeyStoreTrustManager;
import sslverify.SslHostnameVerifier;

public class SslUtils {
    private static final HostnameVerifier hostnameVerifier = new SslHostnameVerifier();

    public static HostnameVerifier getHostnameVerifier() {
        return hostnameVerifier;
    }

    public static SSLSocketFactory createSslSocketFactory(Context context) {
        SSLSocketFactory socketFactory = null;
        try {
            // The asset name is the brand prefix joined with "/" plus the keystore file name, and
            // try-with-resources closes the stream once the trust manager has read it.
            try (InputStream bksIs =
                    context.getAssets().open(GrsApp.getInstance().getBrand("/") + "grs_sp.bks")) {
                KeyStoreTrustManager trustManager = new KeyStoreTrustManager(bksIs, "");
                socketFactory = new KeyStoreSslSocketFactory(trustManager);
            }
        } catch (IOException | NoSuchAlgorithmException | KeyManagementException err) {
            // The listed checked failures surface as an AssertionError, so the method either
            // returns the built factory or throws.
            throw new AssertionError(err);
        }
        return socketFactory;
    }
}
