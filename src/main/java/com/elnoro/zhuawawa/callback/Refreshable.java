/*
 * Single-method contract for anything that can be told to refresh.
 */
package com.elnoro.zhuawawa.callback;

public interface Refreshable {
    void refresh();
}
