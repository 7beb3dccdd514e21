/*
 * Request body holding a string, written as bytes in the platform default charset.
 */
package com.fc.base.http.body;

import java.io.IOException;
import java.io.OutputStream;

public class StringBody implements RequestBody {
    private String content;

    @Override
    public void writeTo(OutputStream os) throws IOException {
        if (content != null&&content.length()>0) {
            os.write(content.getBytes());
        }
        // The stream is flushed and closed even for null or empty content, so nothing more can be
        // written to it afterwards.
        os.flush();
        os.close();
    }

    public void setContent(String content) {
        this.content = content;
    }
}
