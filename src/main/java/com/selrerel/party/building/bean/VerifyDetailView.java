/*
 * Bundles the widgets and text of one form entry so they can be passed around as a unit. It takes
 * one of two shapes: an edit box with its hint, parameter name and data, or a set of name, type
 * and number labels with a remark area. Each constructor fills only its own shape and leaves the
 * other fields null, and the setters let any field be replaced later.
 */
package com.selrerel.party.building.bean;

import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.widget.LinearLayout;

public class VerifyDetailView {

  private AppCompatEditText info; // 编辑框
  private String infoHint; // 提示文本
  private String paramName; // 字段名
  private String data; // 数据

  private AppCompatTextView name; // 材料名称
  private AppCompatTextView type; // 材料类型
  private AppCompatTextView num; // 材料编号
  private LinearLayout remark_layout; // 备注布局
  private AppCompatEditText remark; // 备注

  private LinearLayout layout;

  /**
   * Edit-box shape: name, type, num, layout, remark_layout and remark stay null, so code reading
   * those getters must check for null.
   */
  public VerifyDetailView(AppCompatEditText info, String infoHint, String paramName, String data) {
    this.info = info;
    this.infoHint = infoHint;
    this.paramName = paramName;
    this.data = data;
  }

  /**
   * Label shape without a container: layout stays null, as do info, infoHint, paramName and data.
   */
  public VerifyDetailView(AppCompatTextView name, AppCompatTextView type, AppCompatTextView num,
      LinearLayout remark_layout, AppCompatEditText remark) {
    this.name = name;
    this.type = type;
    this.num = num;
    this.remark_layout = remark_layout;
    this.remark = remark;
  }

  /**
   * Same as the previous constructor, with layout also set.
   */
  public VerifyDetailView(AppCompatTextView name, AppCompatTextView type, AppCompatTextView num,
      LinearLayout layout, LinearLayout remark_layout, AppCompatEditText remark) {
    this.name = name;
    this.type = type;
    this.num = num;
    this.layout = layout;
    this.remark_layout = remark_layout;
    this.remark = remark;
  }

  public String getData() {
    return data;
  }

  /**
   * Replaces only the stored string; the info edit box is not updated.
   */
  public void setData(String data) {
    this.data = data;
  }

  public String getParamName() {
    return paramName;
  }

  public void setParamName(String paramName) {
    this.paramName = paramName;
  }

  public AppCompatEditText getInfo() {
    return info;
  }

  public void setInfo(AppCompatEditText info) {
    this.info = info;
  }

  public String getInfoHint() {
    return infoHint;
  }

  public void setInfoHint(String infoHint) {
    this.infoHint = infoHint;
  }

  public LinearLayout getRemark_layout() {
    return remark_layout;
  }

  public void setRemark_layout(LinearLayout remark_layout) {
    this.remark_layout = remark_layout;
  }

  public AppCompatEditText getRemark() {
    return remark;
  }

  public void setRemark(AppCompatEditText remark) {
    this.remark = remark;
  }

  public LinearLayout getLayout() {
    return layout;
  }

  public void setLayout(LinearLayout layout) {
    this.layout = layout;
  }

  public AppCompatTextView getName() {
    return name;
  }

  public void setName(AppCompatTextView name) {
    this.name = name;
  }

  public AppCompatTextView getType() {
    return type;
  }

  public void setType(AppCompatTextView type) {
    this.type = type;
  }

  public AppCompatTextView getNum() {
    return num;
  }

  public void setNum(AppCompatTextView num) {
    this.num = num;
  }
}
