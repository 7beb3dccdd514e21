/*
 * Adds a ranking list, empty rather than null at start, to the inherited error fields.
 */
package com.elnoro.zhuawawa.bean;

import java.util.ArrayList;

public class RankingListBean extends LiveResultBean {
    public ArrayList<RankingBean> rankingBeans = new ArrayList<>();
}
