/*
 * Holds the server's conversion settings. At rate 0.1, 255 points give (int) 25.5 = 25 coins,
 * because the cast drops the fraction. getList returns the stored list itself.
 */
package com.elnoro.zhuawawa.bean;

import java.util.List;

/**
 * Points-to-coins rate: coins = (int) (score * rate), and the exchange choices in list.
 */
public class RateBean {
    private double rate;
    private List<ScoreToCoinBean> list;

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public List<ScoreToCoinBean> getList() {
        return list;
    }

    public void setList(List<ScoreToCoinBean> list) {
        this.list = list;
    }
}
