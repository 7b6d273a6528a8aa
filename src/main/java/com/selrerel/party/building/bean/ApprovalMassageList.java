/*
 * Response model for a page of work-approval messages, with a static fetch helper. The helper
 * sends token, page and display through HttpMethods inside a ProgressSubscriber. isShow goes into
 * the constructor slot that the detail and article helpers fix to true. A reply whose error is "0"
 * goes to onSuccess; any other reply, or a failed call, reaches onFailure with a numeric code and
 * a message. row holds the entries.
 */
package com.selrerel.party.building.bean;

import android.content.Context;

import com.briletra.http.ProgressSubscriber;
import com.briletra.http.listener.SubscriberListener;
import com.selrerel.party.building.R;
import com.selrerel.party.building.callback.HttpMethods;
import com.selrerel.party.building.callback.ResultListener;

import java.util.List;

/**
 * 工作审批消息列表
 */
public class ApprovalMassageList {

    private String msg;
    private int myCount;
    private String error;
    private List<MassageItem> row;

    /**
     * Reports through listener: onSuccess when error is "0", onFailure otherwise.
     */
    public static void getApprovalMassageList(Context context, String token, int page, int display, boolean isShow, final ResultListener<ApprovalMassageList> listener) {
        // isShow is the caller's choice for this request, for example so that a later page load
        // can pass false.
        ProgressSubscriber<ApprovalMassageList> subscriber = new ProgressSubscriber<ApprovalMassageList>(context, new SubscriberListener<ApprovalMassageList>() {
            @Override
            public void onNext(ApprovalMassageList approvalMassageList) {
                if ("0".equals(approvalMassageList.getError())) {
                    listener.onSuccess(approvalMassageList);
                } else {
                    // Integer.valueOf turns the error text into the failure code, so "2" becomes
                    // 2. The list object reaches onSuccess only on exactly "0".
                    listener.onFailure(Integer.valueOf(approvalMassageList.getError()), approvalMassageList.getMsg());
                }
            }

            @Override
            public void onError(int code, String msg) {
                // Carries the subscriber's own code and message when no reply was parsed.
                listener.onFailure(code, msg);
            }
        }, true, isShow, context.getString(R.string.layout_dialog_loading));
        HttpMethods.Method.get().getApprovalMassageList(token, page, display, subscriber);
    }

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

    public List<MassageItem> getRow() {
        return row;
    }

    public void setRow(List<MassageItem> row) {
        this.row = row;
    }

    /**
     * One entry of row: an int id, ischeck as an int, the title, and create_time as a long. Values
     * are kept as received, with no conversion here.
     */
    public static class MassageItem {
        private int work_information_id;
        private int ischeck;
        private String title;
        private long create_time;

        public int getWork_information_id() {
            return work_information_id;
        }

        public void setWork_information_id(int work_information_id) {
            this.work_information_id = work_information_id;
        }

        public int getIscheck() {
            return ischeck;
        }

        public void setIscheck(int ischeck) {
            this.ischeck = ischeck;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public long getCreate_time() {
            return create_time;
        }

        public void setCreate_time(long create_time) {
            this.create_time = create_time;
        }
    }
}
