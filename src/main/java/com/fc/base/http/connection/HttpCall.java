/*
 * One prepared HTTP request that execute sends, returning its response.
 */
package com.fc.base.http.connection;

import com.fc.base.http.HttpResponse;

import java.io.IOException;

public interface HttpCall {
    public HttpResponse execute() throws IOException;


}
