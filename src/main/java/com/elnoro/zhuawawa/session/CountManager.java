/*
 * Holds one process-wide value and mode in a single instance that getInstance creates on first use
 * and shares with every caller. value starts at -1 and mode at 3 until a setter changes them.
 */
package com.elnoro.zhuawawa.session;

public class CountManager {

    private static CountManager instance = null;
    private int value = -1;
    private int mode = 3;

    private CountManager() {
    }

    public static CountManager getInstance() {
        if (instance == null) {
            instance = new CountManager();
        }
        return instance;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }
}
