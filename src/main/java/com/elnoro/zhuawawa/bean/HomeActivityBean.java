/*
 * Adds nothing to LiveResultBean and only gives the result a type of its own.
 */
package com.elnoro.zhuawawa.bean;

public class HomeActivityBean extends LiveResultBean {
}
