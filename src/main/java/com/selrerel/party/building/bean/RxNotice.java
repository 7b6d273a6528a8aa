/*
 * Pairs a message string with a list position and offers no setters, so both stay as built. The
 * one-argument constructor uses position 0.
 */
package com.selrerel.party.building.bean;

/**
 * RxBus 通知：msg 说明发生了什么（如 "audit_pass"），position 是相关列表行。
 */
public class RxNotice {

    private String msg;
    private int position;

    public RxNotice(String msg) {
        this(msg, 0);
    }

    public RxNotice(String msg, int position) {
        this.msg = msg;
        this.position = position;
    }

    public String getMsg() {
        return msg;
    }

    public int getPosition() {
        return position;
    }
}
