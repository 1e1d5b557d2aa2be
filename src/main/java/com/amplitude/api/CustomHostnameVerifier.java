package com.amplitude.api;

import android.text.TextUtils;

import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class CustomHostnameVerifier implements HostnameVerifier {
    private String hostName;

    public CustomHostnameVerifier(String host) {
        try {
            // Needs a full URL with a scheme; a bare host name makes the URL constructor throw,
            // leaving hostName null, which verify treats as empty.
            hostName = new URL(host).getHost().trim();
        } catch (Exception e) {
            // hostName stays empty
        }
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        // without a known host, fall back to the platform's verifier
        if (TextUtils.isEmpty(hostName)) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
        // The comparison is exact and case-sensitive, and the session's certificate must then pass
        // the platform's check for that host.
        if (TextUtils.equals(hostName, hostname)) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        } else {
            return false;
        }

    }

}
