/*
 * Holds three integers, score, coins and coins_plus, and has no methods.
 */
package com.elnoro.zhuawawa.bean;

public class Integral2coinsBean {
    public int score;
    public int coins;
    public int coins_plus;
}
