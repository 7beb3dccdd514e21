/*
 * Sign-in status with a boolean state and an integer score_plus.
 */
package com.elnoro.zhuawawa.bean;

public class SigninStateBean {
    public int score_plus;
    public boolean state;
}
