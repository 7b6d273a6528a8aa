/*
 * Groups a material type label, its number and name edit boxes, and a hint text so a form row can
 * be handled as one object.
 */
package com.selrerel.party.building.bean;

import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;

public class VerifyView {

  private AppCompatTextView type; // 材料类型
  private AppCompatEditText num; // 编号
  private AppCompatEditText name; // 名称
  private String typeHint; // 提示文字

  public VerifyView(AppCompatTextView type, AppCompatEditText num, AppCompatEditText name,
      String typeHint) {
    this.type = type;
    this.num = num;
    this.name = name;
    this.typeHint = typeHint;
  }

  /**
   * Leaves name null, so getName must be null-checked for rows built this way.
   */
  public VerifyView(AppCompatTextView type, AppCompatEditText num, String typeHint) {
    this.type = type;
    this.num = num;
    this.typeHint = typeHint;
  }

  public AppCompatEditText getName() {
    return name;
  }

  public void setName(AppCompatEditText name) {
    this.name = name;
  }

  public AppCompatTextView getType() {
    return type;
  }

  public void setType(AppCompatTextView type) {
    this.type = type;
  }

  public AppCompatEditText getNum() {
    return num;
  }

  public void setNum(AppCompatEditText num) {
    this.num = num;
  }

  public String getTypeHint() {
    return typeHint;
  }

  /**
   * Stores the text only; the type label is not updated.
   */
  public void setTypeHint(String typeHint) {
    this.typeHint = typeHint;
  }
}
