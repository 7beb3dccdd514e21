/*
 * Sign-in result with three integers: state, integral and integral_plush.
 */
package com.elnoro.zhuawawa.bean;

public class SigninBean {
    public int state;
    public int integral;
    public int integral_plush;
}
