/*
 * Requests the detail record for one verify id and holds the reply as a message, a status string
 * and a single Result row. getVerifyDetail wraps the caller's ResultListener in a
 * ProgressSubscriber and hands it to the shared HttpMethods instance. The subscriber later routes
 * the parsed bean to onSuccess or onFailure depending on the status text. Result is a flat holder
 * for the fields of that one record, with a plain getter and setter per field and no other logic.
 */
package com.selrerel.party.building.bean;

import android.content.Context;

import com.briletra.http.ProgressSubscriber;
import com.selrerel.party.building.R;
import com.selrerel.party.building.callback.HttpMethods;
import com.selrerel.party.building.callback.ResultListener;

/**
 * Only the error string decides success or failure; msg and row travel inside the bean unchanged.
 */
public class VerifyDetail {

  /**
   * Sent as the message argument of onFailure when error is not "0"; on success it stays in the
   * bean.
   */
  private String msg;
  /**
   * A single Result, whereas VerifyList and VerifySchedule hold a List in their row field.
   */
  private Result row;
  /**
   * Status as text: exactly "0" means success, and any other value is parsed with Integer.valueOf
   * into the failure code.
   */
  private String error;

  /**
   * Returns as soon as the request is handed to HttpMethods; the listener hears the outcome later
   * through the subscriber. token and verifyId are forwarded unchanged and are not checked here.
   */
  public static void getVerifyDetail(Context context, String token, int verifyId,
      ResultListener<VerifyDetail> listener) {

    // Both booleans are fixed to true here, while the list requests let the caller choose the
    // second one. The last argument is the text of R.string.layout_dialog_loading, read from the
    // given context when this method runs.
    ProgressSubscriber<VerifyDetail> subscriber =
        new ProgressSubscriber<>(context, new com.briletra.http.listener.SubscriberListener<VerifyDetail>() {
          @Override
          public void onNext(VerifyDetail bean) {
            // The match is on exact text: "00" is not "0", so it goes to the else branch, where
            // Integer.valueOf("00") yields failure code 0. Putting the literal first means a null
            // error does not throw at this test.
            if ("0".equals(bean.getError())) {
              listener.onSuccess(bean);
            } else {
              // error must be decimal integer text within int range here. For "1001" the listener
              // gets onFailure(1001, msg), while null or a value such as "E1" makes
              // Integer.valueOf throw NumberFormatException before the listener is called.
              listener.onFailure(Integer.valueOf(bean.getError()), bean.getMsg());
            }
          }

          @Override
          public void onError(int code, String msg) {
            // Errors raised by the subscriber itself, as opposed to a reply with a non-"0" error,
            // reach the listener with their code and message unchanged, so callers handle both
            // through one onFailure.
            listener.onFailure(code, msg);
          }
        }, true, true, context.getString(R.string.layout_dialog_loading));
    // The subscriber is fully built before this call because it is the only link from the reply
    // back to the listener.
    HttpMethods.Method.get().getVerifyDetail(token, verifyId, subscriber);
  }

  public String getMsg() {
    return msg;
  }

  public void setMsg(String msg) {
    this.msg = msg;
  }

  public Result getRow() {
    return row;
  }

  public void setRow(Result row) {
    this.row = row;
  }

  public String getError() {
    return error;
  }

  public void setError(String error) {
    this.error = error;
  }

  /**
   * Static nested, so it can be created without an enclosing VerifyDetail. Ids and flags are ints,
   * create_time is a long, and every other field, commit_time included, is a String.
   */
  public static class Result {

    /**
     * Like every int field here, it reads 0 until set, so 0 cannot be told apart from a value
     * never filled in.
     */
    private int charge_audit_id;
    private int charge_check_id;
    private String material_name;
    private String political_outlook;
    private String organiz_name;
    private String party_term_office;
    private String title;
    private String party_duty_name;
    private String material_type;
    private String address;
    private String archives;
    private String remark;
    /**
     * A long, while commit_time is a String, so the two times can't be compared without converting
     * one of them.
     */
    private long create_time;
    private int audit_id;
    private String member_term_office;
    private String union_party_name;
    private String npc_term_office;
    private String belong_party_organiz;
    private String member_circles;
    private String type_name;
    private String party_organiz_relation;
    private String party_duty_organiz;
    private String credit_code;
    private String proposed_duty;
    private String commit_time;
    private int business_type;
    private String apply_person;
    private int state;
    private String apply_name;
    private String org_name;
    /**
     * An int rather than a boolean; the setter stores whatever number it receives.
     */
    private int isdelete;
    private String admin_zoning;
    private String material_number;
    private String org_code;
    private String represent_person;

    /**
     * Accessors keep the field names, underscores included. Each one only reads or writes its
     * field, with no copying or checks, so null and empty strings are stored as given.
     */
    public String getOrg_name() {
      return org_name;
    }

    public void setOrg_name(String org_name) {
      this.org_name = org_name;
    }

    public String getOrg_code() {
      return org_code;
    }

    public void setOrg_code(String org_code) {
      this.org_code = org_code;
    }

    public String getType_name() {
      return type_name;
    }

    public void setType_name(String type_name) {
      this.type_name = type_name;
    }

    public String getRemark() {
      return remark;
    }

    public void setRemark(String remark) {
      this.remark = remark;
    }

    public String getCommit_time() {
      return commit_time;
    }

    public void setCommit_time(String commit_time) {
      this.commit_time = commit_time;
    }

    public String getParty_duty_organiz() {
      return party_duty_organiz;
    }

    public void setParty_duty_organiz(String party_duty_organiz) {
      this.party_duty_organiz = party_duty_organiz;
    }

    public String getArchives() {
      return archives;
    }

    public void setArchives(String archives) {
      this.archives = archives;
    }

    public String getMember_circles() {
      return member_circles;
    }

    public void setMember_circles(String member_circles) {
      this.member_circles = member_circles;
    }

    public String getUnion_party_name() {
      return union_party_name;
    }

    public void setUnion_party_name(String union_party_name) {
      this.union_party_name = union_party_name;
    }

    public String getTitle() {
      return title;
    }

    public void setTitle(String title) {
      this.title = title;
    }

    public String getOrganiz_name() {
      return organiz_name;
    }

    public void setOrganiz_name(String organiz_name) {
      this.organiz_name = organiz_name;
    }

    public String getMaterial_type() {
      return material_type;
    }

    public void setMaterial_type(String material_type) {
      this.material_type = material_type;
    }

    public int getAudit_id() {
      return audit_id;
    }

    public void setAudit_id(int audit_id) {
      this.audit_id = audit_id;
    }

    public String getNpc_term_office() {
      return npc_term_office;
    }

    public void setNpc_term_office(String npc_term_office) {
      this.npc_term_office = npc_term_office;
    }

    public String getParty_term_office() {
      return party_term_office;
    }

    public void setParty_term_office(String party_term_office) {
      this.party_term_office = party_term_office;
    }

    public String getMember_term_office() {
      return member_term_office;
    }

    public void setMember_term_office(String member_term_office) {
      this.member_term_office = member_term_office;
    }

    public String getCredit_code() {
      return credit_code;
    }

    public void setCredit_code(String credit_code) {
      this.credit_code = credit_code;
    }

    public int getBusiness_type() {
      return business_type;
    }

    public void setBusiness_type(int business_type) {
      this.business_type = business_type;
    }

    public String getApply_person() {
      return apply_person;
    }

    public void setApply_person(String apply_person) {
      this.apply_person = apply_person;
    }

    public String getParty_organiz_relation() {
      return party_organiz_relation;
    }

    public void setParty_organiz_relation(String party_organiz_relation) {
      this.party_organiz_relation = party_organiz_relation;
    }

    public int getState() {
      return state;
    }

    public void setState(int state) {
      this.state = state;
    }

    public String getMaterial_name() {
      return material_name;
    }

    public void setMaterial_name(String material_name) {
      this.material_name = material_name;
    }

    public String getParty_duty_name() {
      return party_duty_name;
    }

    public void setParty_duty_name(String party_duty_name) {
      this.party_duty_name = party_duty_name;
    }

    public String getAddress() {
      return address;
    }

    public void setAddress(String address) {
      this.address = address;
    }

    public long getCreate_time() {
      return create_time;
    }

    public void setCreate_time(long create_time) {
      this.create_time = create_time;
    }

    public String getBelong_party_organiz() {
      return belong_party_organiz;
    }

    public void setBelong_party_organiz(String belong_party_organiz) {
      this.belong_party_organiz = belong_party_organiz;
    }

    public String getApply_name() {
      return apply_name;
    }

    public void setApply_name(String apply_name) {
      this.apply_name = apply_name;
    }

    public int getCharge_audit_id() {
      return charge_audit_id;
    }

    public void setCharge_audit_id(int charge_audit_id) {
      this.charge_audit_id = charge_audit_id;
    }

    public int getCharge_check_id() {
      return charge_check_id;
    }

    public void setCharge_check_id(int charge_check_id) {
      this.charge_check_id = charge_check_id;
    }

    public String getPolitical_outlook() {
      return political_outlook;
    }

    public void setPolitical_outlook(String political_outlook) {
      this.political_outlook = political_outlook;
    }

    public String getAdmin_zoning() {
      return admin_zoning;
    }

    public void setAdmin_zoning(String admin_zoning) {
      this.admin_zoning = admin_zoning;
    }

    public String getMaterial_number() {
      return material_number;
    }

    public void setMaterial_number(String material_number) {
      this.material_number = material_number;
    }

    public String getRepresent_person() {
      return represent_person;
    }

    public void setRepresent_person(String represent_person) {
      this.represent_person = represent_person;
    }

    public int getIsdelete() {
      return isdelete;
    }

    public void setIsdelete(int isdelete) {
      this.isdelete = isdelete;
    }

    public String getProposed_duty() {
      return proposed_duty;
    }

    public void setProposed_duty(String proposed_duty) {
      this.proposed_duty = proposed_duty;
    }
  }
}
