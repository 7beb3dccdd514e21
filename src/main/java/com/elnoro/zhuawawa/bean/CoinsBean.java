/*
 * Holds coins and score as strings, and toString prints both quoted for logging.
 */
package com.elnoro.zhuawawa.bean;

public class CoinsBean {
    public String coins;
    public String score;

    @Override
    public String toString() {
        return "CoinsBean{" +
                "coins='" + coins + '\'' +
                ", score='" + score + '\'' +
                '}';
    }
}
