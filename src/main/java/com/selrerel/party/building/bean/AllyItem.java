/*
 * Plain holder for one organization entry, a name and a code, used as the row element of
 * AllyDetail, AllyList and BasicList.
 */
package com.selrerel.party.building.bean;

/**
 * 联盟实体
 */
public class AllyItem {

    private String organiz_name;
    private String organiz_code;

    public String getOrganiz_name() {
        return organiz_name;
    }

    public void setOrganiz_name(String organiz_name) {
        this.organiz_name = organiz_name;
    }

    public String getOrganiz_code() {
        return organiz_code;
    }

    public void setOrganiz_code(String organiz_code) {
        this.organiz_code = organiz_code;
    }
}
