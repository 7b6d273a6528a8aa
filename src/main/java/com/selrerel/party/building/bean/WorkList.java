/*
 * Fetches a page of work items, either for a given type or from the drafts, and holds the reply:
 * status text, message, paging counts and a list of WorkItem rows. Both request methods build the
 * same kind of ProgressSubscriber. It sends a reply whose error is "0" to onSuccess and any other
 * reply to onFailure with the parsed code. Each method then hands its subscriber to the shared
 * HttpMethods instance with its own arguments.
 */
package com.selrerel.party.building.bean;

import android.content.Context;

import com.briletra.http.ProgressSubscriber;
import com.selrerel.party.building.R;
import com.selrerel.party.building.callback.HttpMethods;
import com.selrerel.party.building.callback.ResultListener;

import java.util.List;

public class WorkList {

  private String msg;
  private int total;
  private int myCount;
  private int page;
  private String error;
  /**
   * No list is created by default, so row is null until set.
   */
  private List<WorkItem> row;


  /**
   * Fetches one page of work items of the given type. Success happens only
   * on error "0". Any other value must be numeric text, since it becomes the failure code.
   */
  public static void getWorkList(Context context, String token, int typeId, int page, int display,
      boolean showLoading, ResultListener<WorkList> listener) {

    ProgressSubscriber<WorkList> subscriber =
        new ProgressSubscriber<>(context, new com.briletra.http.listener.SubscriberListener<WorkList>() {
          @Override
          public void onNext(WorkList bean) {
            // For example, error "0" succeeds and error "401" becomes onFailure(401, msg), while
            // error "ok" is not "0" and makes Integer.valueOf throw NumberFormatException.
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
        }, true, showLoading, context.getString(R.string.layout_dialog_loading));
    // typeId, page and display are forwarded unchanged; nothing here checks their range.
    HttpMethods.Method.get().getWorkList(token, typeId, page, display, subscriber);
  }

  /**
   * Draft variant. It takes no typeId; the paging, status handling and loading behaviour match
   * getWorkList.
   */
  public static void getWorkDraftList(Context context, String token, int page, int display,
      boolean showLoading, ResultListener<WorkList> listener) {

    // A new subscriber is built on every call, so two requests in flight each report to their own
    // listener.
    ProgressSubscriber<WorkList> subscriber =
        new ProgressSubscriber<>(context, new com.briletra.http.listener.SubscriberListener<WorkList>() {
          @Override
          public void onNext(WorkList bean) {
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
        }, true, showLoading, context.getString(R.string.layout_dialog_loading));
    // Same forwarding as getWorkList but through getWorkDraftList, with no typeId.
    HttpMethods.Method.get().getWorkDraftList(token, page, display, subscriber);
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

  public List<WorkItem> getRow() {
    return row;
  }

  public void setRow(List<WorkItem> row) {
    this.row = row;
  }

  /**
   * Static nested, so instances need no enclosing WorkList.
   */
  public static class WorkItem {

    private String title;
    private String content;
    /**
     * One String; this class does no splitting of it.
     */
    private String images;
    private long create_time;
    private int work_information_id;
    /**
     * noread and isread are two separate ints; nothing in this class keeps one the inverse of the
     * other.
     */
    private int noread;
    private int isread;
    private int ischeck;
    /**
     * A String here, while VerifyItem and Result hold state as an int, so values can't be compared
     * across them without conversion.
     */
    private String state;
    private int browse_number;

    public String getContent() {
      return content;
    }

    public void setContent(String content) {
      this.content = content;
    }

    public int getIscheck() {
      return ischeck;
    }

    public void setIscheck(int ischeck) {
      this.ischeck = ischeck;
    }

    public String getState() {
      return state;
    }

    public void setState(String state) {
      this.state = state;
    }

    public int getBrowse_number() {
      return browse_number;
    }

    public void setBrowse_number(int browse_number) {
      this.browse_number = browse_number;
    }

    public int getWork_information_id() {
      return work_information_id;
    }

    public void setWork_information_id(int work_information_id) {
      this.work_information_id = work_information_id;
    }

    public int getNoread() {
      return noread;
    }

    public void setNoread(int noread) {
      this.noread = noread;
    }

    public String getImages() {
      return images;
    }

    public void setImages(String images) {
      this.images = images;
    }

    public long getCreate_time() {
      return create_time;
    }

    public void setCreate_time(long create_time) {
      this.create_time = create_time;
    }

    public int getIsread() {
      return isread;
    }

    public void setIsread(int isread) {
      this.isread = isread;
    }

    public String getTitle() {
      return title;
    }

    public void setTitle(String title) {
      this.title = title;
    }
  }
}
