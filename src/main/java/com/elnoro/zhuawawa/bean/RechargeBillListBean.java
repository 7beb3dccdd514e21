/*
 * Adds a recharge bill list, empty at start, to the inherited error fields.
 */
package com.elnoro.zhuawawa.bean;

import java.util.ArrayList;

public class RechargeBillListBean extends LiveResultBean {
    public ArrayList<RechargeBillBean> rechargeBillBeans = new ArrayList<>();

}
