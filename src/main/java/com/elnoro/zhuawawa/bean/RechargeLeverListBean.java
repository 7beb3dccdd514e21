/*
 * Adds a recharge level list, empty at start, to the inherited error fields.
 */
package com.elnoro.zhuawawa.bean;

import java.util.ArrayList;

public class RechargeLeverListBean extends LiveResultBean {
    public ArrayList<RechargeLeverBean> rechargeLeverBeans = new ArrayList<>();
}
