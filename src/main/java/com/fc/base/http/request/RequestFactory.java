/*
 * Builds Requests that share one cookie and one pair of timeouts. Each builder gets the timeouts
 * and, when a non-empty cookie is stored, a Cookie header. HttpClient updates the cookie from
 * responses, so later requests carry the newest value.
 */
package com.fc.base.http.request;

import com.fc.base.http.body.StringBody;

public class RequestFactory {
    /**
     * An empty string means no Cookie header is added.
     */
    private String cookie = "";
    /**
     * No setter changes these, so every request gets -1 and the connection's default timeouts.
     */
    private int connectTimeout=-1;
    private int readTimeout=-1;

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public String getCookie() {
        return cookie;
    }

    public Request get(final String url){
        return newBuilder().setUrl(url).build();
    }

    public Request post(final String url, String content, final String type){
        Request.Builder builder = newBuilder();

        builder.setUrl(url);

        // With a null or empty type, no Content-Type header is set.
        if(type!=null&&type.length()>0){
            builder.addHeader("Content-Type",type);
        }

        StringBody body=new StringBody();
        // Null or empty content still yields a POST, with an empty body.
        body.setContent(content);

        builder.post(body);

        return builder.build();
    }

    private Request.Builder newBuilder(){
        Request.Builder builder = new Request.Builder();
        builder.setConnectTimeout(connectTimeout);
        builder.setReadTimeout(readTimeout);
        if(cookie!=null&&cookie.length()>0){
            builder.addHeader("Cookie",getCookie());
        }

        return builder;
    }
}
