/*
 * One ranking row. seq, toycount and integral are strings, so sorting them as text differs from
 * numeric order: "10" comes before "9". toString prints all six fields.
 */
package com.elnoro.zhuawawa.bean;

public class RankingBean {
    public String id;
    public String seq;
    public String headimg;
    public String nickname;
    public String toycount;
    public String integral;

    @Override
    public String toString() {
        return "RankingBean{" +
                "id='" + id + '\'' +
                ", seq='" + seq + '\'' +
                ", headimg='" + headimg + '\'' +
                ", nickname='" + nickname + '\'' +
                ", toycount='" + toycount + '\'' +
                ", integral='" + integral + '\'' +
                '}';
    }
}
