/*
 * Plain response holder with a message, a myCount, an error string and rows typed only as Object,
 * so each row must be cast by whoever reads it. Unlike the other response classes here, it has no
 * request method of its own.
 */
package com.selrerel.party.building.bean;

import java.util.List;

/**
 * 工会人员列表
 */
public class WorkerList {

    private String msg;
    private int myCount;
    private String error;
    private List<Object> row;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getMyCount() {
        return myCount;
    }

    public void setMyCount(int myCount) {
        this.myCount = myCount;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public List<Object> getRow() {
        return row;
    }

    public void setRow(List<Object> row) {
        this.row = row;
    }
}
