/*
 * A plain recipient record whose three public fields are read and written directly. It is
 * Serializable so it can be passed whole, and toString quotes each field, printing a null field as
 * null.
 */
package com.elnoro.zhuawawa.bean;

import java.io.Serializable;

/**
 * Postal address. The DB layer flattens it into the owner's table as AddrBean_name,
 * AddrBean_phone and AddrBean_address, and reads it back through the public no-arg constructor.
 */
public class AddrBean implements Serializable {
    public String name;
    public String phone;
    public String address;

    public AddrBean() {
    }

    @Override
    public String toString() {
        return "AddrBean{" +
                "name='" + name + '\'' +
                ", phone='" + phone + '\'' +
                ", address='" + address + '\'' +
                '}';
    }
}
