/*
 * Adds total, post_coins and a toy list that starts empty to the inherited error fields; toString
 * leaves out post_coins.
 */
package com.elnoro.zhuawawa.bean;

import java.util.ArrayList;

public class MytoyListBean extends LiveResultBean {
    public int total;
    public ArrayList<MytoyBean> mytoyBeans = new ArrayList<>();
    public int post_coins;

    @Override
    public String toString() {
        return "MytoyListBean{" +
                "total=" + total +
                ", mytoyBeans=" + mytoyBeans +
                '}';
    }
}
