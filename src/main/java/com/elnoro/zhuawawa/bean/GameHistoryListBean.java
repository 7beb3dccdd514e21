/*
 * Adds a game history list to the inherited error fields; the list starts empty, not null, and
 * toString shows only the list.
 */
package com.elnoro.zhuawawa.bean;

import java.util.ArrayList;

public class GameHistoryListBean extends LiveResultBean {
    public ArrayList<GameHistoryBean> gameHistoryBeans = new ArrayList<>();

    @Override
    public String toString() {
        return "GameHistoryListBean{" +
                "gameHistoryBeans=" + gameHistoryBeans +
                '}';
    }
}
