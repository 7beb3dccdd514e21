/*
 * Describes one HTTP request: method, URL, body, headers, timeouts and SSL factory. The private
 * constructor means instances come only from Builder.build. Builder defaults to GET, and post
 * switches to POST with a body. The SSL factory stays settable after building, and HttpClient uses
 * that for https URLs.
 */
package com.fc.base.http.request;

import com.fc.base.http.HttpMethod;
import com.fc.base.http.body.RequestBody;

import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

public class Request {
    private HttpMethod method;
    private String url;
    private RequestBody body;
    /**
     * Every Request comes from Builder.build, which overwrites this with the builder's value, -1
     * unless set.
     */
    private int connectTimeout=5000;
    private int readTimeout=-1;
    private SSLSocketFactory sslSocketFactory;

    /**
     * build hands over the builder's own map, so headers added to that builder afterwards also
     * show up in requests it already built.
     */
    private Map<String,String> headers=new HashMap<>();

    public HttpMethod getMethod() {
        return method;
    }

    public RequestBody getBody() {
        return body;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns the live map, so changes made through it alter the request itself.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    public SSLSocketFactory getSslSocketFactory() {
        return sslSocketFactory;
    }

    public void setSslSocketFactory(SSLSocketFactory sslSocketFactory) {
        this.sslSocketFactory = sslSocketFactory;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    private Request() {
    }

    public static class Builder {
        private HttpMethod method=HttpMethod.GET;
        private String url;
        private RequestBody body;
        private int connectTimeout=-1;
        private int readTimeout=-1;
        /**
         * Builder has no setter for this, so built requests start with a null factory.
         */
        private SSLSocketFactory sslSocketFactory;
        private Map<String,String> headers=new HashMap<>();

        /**
         * Adding the same key again replaces the earlier value; HashMap keeps no header order.
         */
        public Builder addHeader(String key,String value) {
            headers.put(key,value);
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        /**
         * A null body still makes a POST, just with no payload written.
         */
        public Builder post(RequestBody body) {
            this.body = body;
            this.method = HttpMethod.POST;
            return this;
        }

        /**
         * Values of 0 or less mean UrlConnectionCall keeps the connection's default timeout.
         */
        public Builder setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public Request build() {
            // Only a null or empty url is rejected here; its format is checked later, when the
            // connection is opened.
            if(url==null|| url.length()==0) throw new IllegalArgumentException("url is null");
            Request request=new Request();
            request.method=method;
            request.url=url;
            request.body=body;
            request.headers=headers;
            request.connectTimeout=connectTimeout;
            request.readTimeout=readTimeout;
            request.sslSocketFactory=sslSocketFactory;

            return request;
        }

    }
}
