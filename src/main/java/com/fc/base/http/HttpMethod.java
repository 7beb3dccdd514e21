/*
 * Request methods the client supports, each carrying the exact string passed to setRequestMethod.
 */
package com.fc.base.http;

public enum HttpMethod {
    /** get请求方式 */
    GET("GET"),
    /** post请求方式 */
    POST("POST");

    String value;

    HttpMethod(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
