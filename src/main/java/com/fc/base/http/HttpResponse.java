/*
 * Wraps an opened HttpURLConnection and reads its body lazily, caching it after the first read. A
 * null connection yields a null stream and body and an empty header.
 */
package com.fc.base.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

public class HttpResponse {
    private HttpURLConnection connection;
    private StringBuffer body;

    public HttpResponse(HttpURLConnection connection) {
        this.connection = connection;
    }

    public InputStream getInputStream() throws IOException {
        return connection==null?null:connection.getInputStream();
    }

    /**
     * Lines are joined without their line breaks, so "a\nb" becomes "ab", and bytes are decoded
     * with the platform default charset. Later calls return the cached buffer because the stream
     * can only be read once.
     */
    public StringBuffer getBody() throws IOException {
        if (body == null&&connection!=null) {
            body = new StringBuffer();
            BufferedReader reader = new BufferedReader(new InputStreamReader(getInputStream()));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    body.append(line);
                }
            } finally {
                reader.close();
            }
        }
        return body;
    }

    public String getHeader(String key){
        return connection==null?"":connection.getHeaderField(key);
    }
}
