/*
 * Entry point for HTTP calls. get and post build a Request through the shared RequestFactory, and
 * execute picks a call class by the URL's scheme and runs it on the calling thread. Any set-cookie
 * header is stored back in the factory, so later requests send it as Cookie. The server.url system
 * property can redirect every request to another server.
 */
package com.fc.base.http;

import com.fc.base.http.connection.HttpCall;
import com.fc.base.http.connection.HttpsUrlConnectionCall;
import com.fc.base.http.connection.UrlConnectionCall;
import com.fc.base.http.request.Request;
import com.fc.base.http.request.RequestFactory;

import java.io.IOException;
import java.net.URL;

import javax.net.ssl.SSLSocketFactory;

public class HttpClient {
    private ExecutorHolder executorHolder = new ExecutorHolder();

    public final RequestFactory requestFactory= new RequestFactory();
    private SSLSocketFactory sslSocketFactory;

    /**
     * Returns null for a null request; a malformed URL throws MalformedURLException. The scheme
     * check ignores case, so "HTTPS" also selects the https call.
     */
    public HttpCall newCall(Request request) throws IOException{
        if(request == null) return null;
        URL url=new URL(request.getUrl());
        String protocol=url.getProtocol();
        HttpCall httpCall = null;
        if("https".equalsIgnoreCase(protocol)){
            if(sslSocketFactory!=null) request.setSslSocketFactory(sslSocketFactory);
            httpCall= new HttpsUrlConnectionCall(request);
        }else{
            httpCall = new UrlConnectionCall(request);
        }
        return httpCall;
    }

    public HttpResponse get(String url) throws IOException {
        Request request=requestFactory.get(serverUrl(url));
        return execute(request);
    }

    public HttpResponse post(String url, String postBody, String type) throws IOException {
        Request request=requestFactory.post(serverUrl(url),postBody,type);
        return execute(request);
    }

    /**
     * The system property server.url, when set, replaces the scheme, host and port; path and query stay.
     */
    private static String serverUrl(String url) {
        String server = System.getProperty("server.url");
        return server == null ? url : url.replaceFirst("^\\w+://[^/?]*", server);
    }

    public HttpResponse execute(Request request) throws IOException {
        HttpResponse response=newCall(request).execute();
        saveCookies(response);
        return response;

    }

    private void saveCookies(HttpResponse response) {
        // getHeaderField gives only the last set-cookie value, and it replaces the stored cookie
        // string rather than merging with it.
        String cookies = response.getHeader("set-cookie");
        if(cookies!=null&&cookies.length()>0){
            requestFactory.setCookie(cookies);
        }
    }
}
