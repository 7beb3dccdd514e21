/*
 * One sign-in slot with integral as a string and an isSign flag; toString prints both.
 */
package com.elnoro.zhuawawa.bean;

public class SignBean {
    public String integral;
    public boolean isSign;

    @Override
    public String toString() {
        return "SignBean{" +
                "integral='" + integral + '\'' +
                ", isSign=" + isSign +
                '}';
    }
}
