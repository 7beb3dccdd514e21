/*
 * Opens HTTPS connections for UrlConnectionCall and applies the request's SSLSocketFactory when
 * one is set. Timeouts, headers and body handling are inherited unchanged.
 */
package com.fc.base.http.connection;

import com.fc.base.http.request.Request;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class HttpsUrlConnectionCall extends UrlConnectionCall {
    public HttpsUrlConnectionCall(Request request) {
        super(request);
    }

    @Override
    protected HttpURLConnection openConnection(SSLSocketFactory sslSocketFactory,String url) throws IOException {
        // The cast holds because HttpClient chooses this class only for https URLs; other schemes
        // throw ClassCastException.
        HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) new URL(url).openConnection();

        // 未指定时使用系统默认的证书与主机名校验
        if(sslSocketFactory!=null) httpsUrlConnection.setSSLSocketFactory(sslSocketFactory);
        return httpsUrlConnection;
    }


}
