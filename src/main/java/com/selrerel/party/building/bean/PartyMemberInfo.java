package com.selrerel.party.building.bean;

/**
 * 党员信息填报详情
 */
public class PartyMemberInfo {

    private String msg;
    private String error;
    private Object row;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public Object getRow() {
        return row;
    }

    public void setRow(Object row) {
        this.row = row;
    }
}
