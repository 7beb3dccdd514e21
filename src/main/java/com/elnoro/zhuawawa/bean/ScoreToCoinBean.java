/*
 * Holds two integers, score and coins; unlike Integral2coinsBean it has no coins_plus.
 */
package com.elnoro.zhuawawa.bean;

public class ScoreToCoinBean {
    public int score;
    public int coins;
}
