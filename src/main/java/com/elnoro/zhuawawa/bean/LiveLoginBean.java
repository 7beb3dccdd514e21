/*
 * A LiveResultBean subtype with no fields of its own.
 */
package com.elnoro.zhuawawa.bean;

public class LiveLoginBean extends LiveResultBean {
}
