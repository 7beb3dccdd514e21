/*
 * Writes a request payload to a connection's output stream.
 */
package com.fc.base.http.body;

import java.io.IOException;
import java.io.OutputStream;

public interface RequestBody {

    void writeTo(OutputStream os) throws IOException;
}
