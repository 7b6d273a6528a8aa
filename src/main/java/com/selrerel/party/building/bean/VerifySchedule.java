/*
 * Requests the progress log for one verify id and holds the reply: status text, message and a list
 * of ScheduleItem entries. getVerifySchedule follows the same pattern as the detail request, with
 * both ProgressSubscriber booleans fixed to true. It sends error "0" to onSuccess and passes any
 * other value, parsed as an int, to onFailure.
 */
package com.selrerel.party.building.bean;

import android.content.Context;

import com.briletra.http.ProgressSubscriber;
import com.selrerel.party.building.R;
import com.selrerel.party.building.callback.HttpMethods;
import com.selrerel.party.building.callback.ResultListener;

import java.util.List;

public class VerifySchedule {

  private String msg;
  private String error;
  /**
   * Null until set; no empty list is created.
   */
  private List<ScheduleItem> row;

  public static void getVerifySchedule(Context context, String token, int verifyId,
      ResultListener<VerifySchedule> listener) {

    ProgressSubscriber<VerifySchedule> subscriber =
        new ProgressSubscriber<>(context, new com.briletra.http.listener.SubscriberListener<VerifySchedule>() {
          @Override
          public void onNext(VerifySchedule bean) {
            if ("0".equals(bean.getError())) {
              listener.onSuccess(bean);
            } else {
              listener.onFailure(Integer.valueOf(bean.getError()), bean.getMsg());
            }
          }

          @Override
          public void onError(int code, String msg) {
            listener.onFailure(code, msg);
          }
        }, true, true, context.getString(R.string.layout_dialog_loading));
    HttpMethods.Method.get().getVerifySchedule(token, verifyId, subscriber);
  }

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

  public List<ScheduleItem> getRow() {
    return row;
  }

  public void setRow(List<ScheduleItem> row) {
    this.row = row;
  }

  /**
   * Not static, so each ScheduleItem is tied to an enclosing VerifySchedule instance and creating
   * one with new needs that instance, unlike the static nested item classes in the other beans.
   */
  public class ScheduleItem {

    private String state_desc;
    private String org_name;
    /**
     * Kept as a String, unlike the long create_time fields in the other beans, so no time
     * conversion happens here.
     */
    private String log_time;

    public String getState_desc() {
      return state_desc;
    }

    public void setState_desc(String state_desc) {
      this.state_desc = state_desc;
    }

    public String getOrg_name() {
      return org_name;
    }

    public void setOrg_name(String org_name) {
      this.org_name = org_name;
    }

    public String getLog_time() {
      return log_time;
    }

    public void setLog_time(String log_time) {
      this.log_time = log_time;
    }
  }
}
