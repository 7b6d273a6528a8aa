/*
 * Fetches one page of verify items and holds the reply: status text, message, paging counts and a
 * list of VerifyItem rows. getVerifyList builds a ProgressSubscriber that routes the parsed reply
 * to the caller's listener, then passes it to the shared HttpMethods instance. Both the outer
 * class and VerifyItem implement Serializable with fixed serialVersionUID values.
 */
package com.selrerel.party.building.bean;

import android.content.Context;

import com.briletra.http.ProgressSubscriber;
import com.selrerel.party.building.R;
import com.selrerel.party.building.callback.HttpMethods;
import com.selrerel.party.building.callback.ResultListener;

import java.io.Serializable;
import java.util.List;

public class VerifyList implements Serializable {

  /**
   * Fixed so that a serialized VerifyList keeps matching this class after compatible edits;
   * changing the number makes earlier serialized forms unreadable.
   */
  private static final long serialVersionUID = -2874080793060580820L;

  private String msg;
  /**
   * Reply counters kept as given. Nothing in this class relates total or page to the page and
   * display arguments of the request, so any paging arithmetic is left to the caller.
   */
  private int total;
  private int myCount;
  private int page;
  private String error;
  /**
   * No default list is created, so row is null until set.
   */
  private List<VerifyItem> row;

  /**
   * Fetches one page of verify items. showLoading goes straight into the
   * subscriber next to the loading text, where the detail request fixes that argument to true.
   */
  public static void getVerifyList(Context context, String token, int page, int display,
      boolean showLoading, ResultListener<VerifyList> listener) {

    ProgressSubscriber<VerifyList> subscriber =
        new ProgressSubscriber<>(context, new com.briletra.http.listener.SubscriberListener<VerifyList>() {
          @Override
          public void onNext(VerifyList bean) {
            // Exact "0" succeeds and anything else goes to onFailure with the parsed code; for
            // example, error "2" gives onFailure(2, msg).
            if ("0".equals(bean.getError())) {
              listener.onSuccess(bean);
            } else {
              // Needs error to be integer text here; null or non-digit text throws
              // NumberFormatException instead of calling the listener.
              listener.onFailure(Integer.valueOf(bean.getError()), bean.getMsg());
            }
          }

          @Override
          public void onError(int code, String msg) {
            listener.onFailure(code, msg);
          }
        }, true, showLoading, context.getString(R.string.layout_dialog_loading));
    // page and display are forwarded as given; nothing here checks that they are positive.
    HttpMethods.Method.get().getVerifyList(token, page, display, subscriber);
  }

  public String getMsg() {
    return msg;
  }

  public void setMsg(String msg) {
    this.msg = msg;
  }

  public int getTotal() {
    return total;
  }

  public void setTotal(int total) {
    this.total = total;
  }

  public int getMyCount() {
    return myCount;
  }

  public void setMyCount(int myCount) {
    this.myCount = myCount;
  }

  public int getPage() {
    return page;
  }

  public void setPage(int page) {
    this.page = page;
  }

  public String getError() {
    return error;
  }

  public void setError(String error) {
    this.error = error;
  }

  public List<VerifyItem> getRow() {
    return row;
  }

  public void setRow(List<VerifyItem> row) {
    this.row = row;
  }

  /**
   * Serializable too, so a VerifyList holding items can be serialized as a whole, provided the
   * List implementation in row is serializable.
   */
  public static class VerifyItem implements Serializable {
    private static final long serialVersionUID = -7780436308780123431L;

    private String title;
    private String content;
    private String file_url;
    private long create_time;
    /**
     * Numeric state, separate from the state_name text; nothing in this class keeps the two in
     * step.
     */
    private int state;
    private String file_name;
    private String final_notice;
    private String frist_notice;
    private String apply_regsiter; // 申请经办人
    private int charge_audit_id;
    private String organiz_name;
    private String comprehensive_pretrial_notice;
    private String state_name; // 审批节点
    private String pretrial_refuse_reason; // 退回原因

    /**
     * Reads comprehensive_pretrial_notice; the setter below writes that same field.
     */
    public String getComprehensive_pretrial_person() {
      return comprehensive_pretrial_notice;
    }

    public void setComprehensive_pretrial_person(String comprehensive_pretrial_notice) {
      this.comprehensive_pretrial_notice = comprehensive_pretrial_notice;
    }

    public String getApply_regsiter() {
      return apply_regsiter;
    }

    public void setApply_regsiter(String apply_regsiter) {
      this.apply_regsiter = apply_regsiter;
    }

    public String getOrganiz_name() {
      return organiz_name;
    }

    public void setOrganiz_name(String organiz_name) {
      this.organiz_name = organiz_name;
    }

    public int getCharge_audit_id() {
      return charge_audit_id;
    }

    public void setCharge_audit_id(int charge_audit_id) {
      this.charge_audit_id = charge_audit_id;
    }

    public String getTitle() {
      return title;
    }

    public void setTitle(String title) {
      this.title = title;
    }

    public String getContent() {
      return content;
    }

    public void setContent(String content) {
      this.content = content;
    }

    public String getFile_name() {
      return file_name;
    }

    public void setFile_name(String file_name) {
      this.file_name = file_name;
    }

    public String getFile_url() {
      return file_url;
    }

    public void setFile_url(String file_url) {
      this.file_url = file_url;
    }

    public long getCreate_time() {
      return create_time;
    }

    public void setCreate_time(long create_time) {
      this.create_time = create_time;
    }

    public int getState() {
      return state;
    }

    public void setState(int state) {
      this.state = state;
    }

    public String getPretrial_refuse_reason() {
      return pretrial_refuse_reason;
    }

    public void setPretrial_refuse_reason(String pretrial_refuse_reason) {
      this.pretrial_refuse_reason = pretrial_refuse_reason;
    }

    public String getFrist_notice() {
      return frist_notice;
    }

    public void setFrist_notice(String frist_notice) {
      this.frist_notice = frist_notice;
    }

    public String getFinal_notice() {
      return final_notice;
    }

    public void setFinal_notice(String final_notice) {
      this.final_notice = final_notice;
    }

    public String getState_name() {
      return state_name;
    }

    public void setState_name(String state_name) {
      this.state_name = state_name;
    }
  }
}
