/*
 * Keeps one process-wide enabled flag in a single instance that getInstance creates on first use;
 * the flag is false until setEnabled changes it.
 */
package com.elnoro.zhuawawa.session;

public class FlagManager {

    private static FlagManager instance = null;
    private boolean enabled = false;

    private FlagManager() {
    }


    public static FlagManager getInstance() {
        if (instance == null) {
            instance = new FlagManager();
        }
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
