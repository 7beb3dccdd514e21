/*
 * Holds a list of SpecialBean entries alongside the fields it inherits from LiveResultBean, and
 * prints that list in toString.
 */
package com.elnoro.zhuawawa.bean;

import java.util.ArrayList;

public class SpecialListBean extends LiveResultBean {

    public ArrayList<SpecialBean> specialBeans = new ArrayList<>();

    @Override
    public String toString() {
        return "SpecialListBean{" +
                "specialBeans=" + specialBeans +
                '}';
    }
}
