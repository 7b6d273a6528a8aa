/*
 * Response model for one work-approval message, with a static helper that fetches it. The helper
 * wraps a SubscriberListener in a ProgressSubscriber that shows a loading text, and passes it to
 * HttpMethods with the token and id. It then turns the parsed reply into success or failure on the
 * ResultListener. msg and error come from the reply's envelope, and row holds the message.
 */
package com.selrerel.party.building.bean;

import android.content.Context;

import com.briletra.http.ProgressSubscriber;
import com.briletra.http.listener.SubscriberListener;
import com.selrerel.party.building.R;
import com.selrerel.party.building.callback.HttpMethods;
import com.selrerel.party.building.callback.ResultListener;

/**
 * 工作审批消息详情
 */
public class ApprovalMassageDetail {

    private String msg;
    private String error;
    private Result row;

    /**
     * Reports through listener: onSuccess when error is "0", onFailure otherwise.
     */
    public static void getApprovalMassageDetail(Context context, String token, int workInformationId, final ResultListener<ApprovalMassageDetail> listener) {
        // The slot where ApprovalMassageList passes its isShow flag is fixed to true here.
        ProgressSubscriber<ApprovalMassageDetail> subscriber = new ProgressSubscriber<ApprovalMassageDetail>(context, new SubscriberListener<ApprovalMassageDetail>() {
            @Override
            public void onNext(ApprovalMassageDetail approvalMassageDetail) {
                // Only the exact string "0" counts as success. Any other error text is parsed into
                // the failure code, so "3" gives onFailure(3, msg).
                if ("0".equals(approvalMassageDetail.getError())) {
                    listener.onSuccess(approvalMassageDetail);
                } else {
                    listener.onFailure(Integer.valueOf(approvalMassageDetail.getError()), approvalMassageDetail.getMsg());
                }
            }

            @Override
            public void onError(int code, String msg) {
                // Failures that produce no parsed reply arrive here with the subscriber's own code
                // and text, so the listener handles both kinds through onFailure.
                listener.onFailure(code, msg);
            }
        }, true, true, context.getString(R.string.layout_dialog_loading));
        HttpMethods.Method.get().getApprovalMassageDetail(token, workInformationId, subscriber);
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

    public Result getRow() {
        return row;
    }

    public void setRow(Result row) {
        this.row = row;
    }

    public static class Result {
        private String title;
        private String content;
        private long create_time;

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

        public long getCreate_time() {
            return create_time;
        }

        public void setCreate_time(long create_time) {
            this.create_time = create_time;
        }
    }
}
