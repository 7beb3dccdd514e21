/*
 * Delivery details for an item: goods name, company, numbers, delivery time and state, and the
 * receiver's contact and address. Only DeliveryState is an integer. toString prints all nine
 * fields, including the receiver's phone number and address.
 */
package com.elnoro.zhuawawa.bean;

public class LogicsticsBean {
    public String goodsName;
    public String company;
    public String number;
    public String deliveryTime;
    public String trackingNumber;
    public int DeliveryState;
    public String receiver;
    public String phoneNumber;
    public String receivedAddress;

    @Override
    public String toString() {
        return "LogicsticsBean{" +
                "goodsName='" + goodsName + '\'' +
                ", company='" + company + '\'' +
                ", number='" + number + '\'' +
                ", deliveryTime='" + deliveryTime + '\'' +
                ", trackingNumber='" + trackingNumber + '\'' +
                ", DeliveryState=" + DeliveryState +
                ", receiver='" + receiver + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", receivedAddress='" + receivedAddress + '\'' +
                '}';
    }

}
