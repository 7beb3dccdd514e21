/*
 * Sends a Request synchronously. prepareConnection opens the connection through the overridable
 * openConnection, then applies timeouts, method and headers. connect writes any POST body and
 * connects, and execute wraps the open connection in an HttpResponse, which reads the reply
 * lazily. All setup must finish before the body is written, because getOutputStream already
 * connects.
 */
package com.fc.base.http.connection;

import com.fc.base.http.ExecutorHolder;
import com.fc.base.http.HttpMethod;
import com.fc.base.http.HttpResponse;
import com.fc.base.http.request.Request;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLSocketFactory;

/**
 * Sends a request over HttpURLConnection. Subclasses change only how the connection is opened,
 * through openConnection.
 */
public class UrlConnectionCall implements HttpCall {

    public static ExecutorHolder executorHolder = new ExecutorHolder();
    private Request request;


    public UrlConnectionCall(Request request) {
        this.request = request;
    }

    @Override
    public HttpResponse execute() throws IOException{
        // A null request fails here as an IOException instead of a NullPointerException further
        // in.
        if(request==null) throw new IOException("request is null");
        return new HttpResponse(connect(request));

    }

    private HttpURLConnection connect(final Request request) throws IOException {
        HttpURLConnection connection= prepareConnection(request);
        // A POST with no body is still sent as POST with output enabled, just without a payload.
        if (HttpMethod.POST == request.getMethod()&&request.getBody()!=null) {
            // getOutputStream connects implicitly, and StringBody closes the stream once written.
            request.getBody().writeTo(connection.getOutputStream());
        }
        // 连接，从postUrl.openConnection()至此的配置必须要在connect之前完成
        connection.connect();
        return connection;
    }

    private HttpURLConnection prepareConnection(Request request) throws IOException {
        HttpURLConnection connection = openConnection(request.getSslSocketFactory(),request.getUrl());
        // Values of 0 or less leave the connection's own default; Request's unset timeouts of -1
        // fall into this case.
        if (request.getConnectTimeout() > 0) connection.setConnectTimeout(request.getConnectTimeout());
        if (request.getReadTimeout()> 0) connection.setReadTimeout(request.getReadTimeout());
        applySettings(connection, request.getMethod(), request.getHeaders());
        return connection;
    }

    /**
     * The sslSocketFactory argument is ignored here; only the HTTPS subclass uses it.
     */
    protected HttpURLConnection openConnection(SSLSocketFactory sslSocketFactory,String url) throws IOException {
        URL postUrl = new URL(url);
        return (HttpURLConnection) postUrl.openConnection();
    }


    private void applySettings(HttpURLConnection connection, HttpMethod method, Map<String, String> headers) throws IOException {

        connection.setRequestMethod(method.getValue());
        if (HttpMethod.POST == method) {
            connection.setDoInput(true);
            // 设置是否向httpUrlConnection输出，因为这个是post请求，参数要放在http正文内，因此需要设为true
            connection.setDoOutput(true);
            // Post 请求不能使用缓存
            connection.setUseCaches(false);
        }
        // 保持长连接
        connection.setRequestProperty("Connection", "Keep-Alive");
        // Sent only as a plain header; it does not change how the body bytes are encoded.
        connection.setRequestProperty("Charset", "UTF-8");
        // Caller headers are applied last, so a caller's Connection or Charset value replaces the
        // defaults above.
        applyHeaders(connection, headers);
    }

    protected void applyHeaders(HttpURLConnection connection, Map<String, String> headers) {
        // Null or empty headers leave the connection unchanged.
        if(connection==null||headers==null||headers.size()<=0) return;
        Set<Map.Entry<String, String>> entrys= headers.entrySet();
        for(Map.Entry<String, String> entry:entrys){
            connection.setRequestProperty(entry.getKey(),entry.getValue());
        }
    }
}
