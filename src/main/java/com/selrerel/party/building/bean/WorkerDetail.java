/*
 * Holds one detail entry, a single Result with content and share_url, and fetches it by menuId and
 * type without a token. getWorkerDetail wraps the caller's ResultListener in a ProgressSubscriber,
 * fixed to true in its fourth argument, and passes it to HttpMethods. onNext then calls onSuccess
 * or onFailure according to the error field.
 */
package com.selrerel.party.building.bean;

import android.content.Context;

import com.briletra.http.ProgressSubscriber;
import com.briletra.http.listener.SubscriberListener;
import com.selrerel.party.building.R;
import com.selrerel.party.building.callback.HttpMethods;
import com.selrerel.party.building.callback.ResultListener;

/**
 * 工会职责详情
 */
public class WorkerDetail {

    private String msg;
    private String error;
    private Result row;

    /**
     * Reports through listener: onSuccess when error is "0", onFailure otherwise.
     */
    public static void getWorkerDetail(Context context, int menuId, int type, final ResultListener<WorkerDetail> listener) {
        // listener is final because the anonymous SubscriberListener captures it. The subscriber
        // must exist before the request, which delivers its result to it.
        ProgressSubscriber<WorkerDetail> subscriber = new ProgressSubscriber<WorkerDetail>(context, new SubscriberListener<WorkerDetail>() {
            @Override
            public void onNext(WorkerDetail workerDetail) {
                if ("0".equals(workerDetail.getError())) {
                    listener.onSuccess(workerDetail);
                } else {
                    // An error other than "0" is parsed to an int; for example, "1" becomes
                    // onFailure(1, msg), so it must be numeric text.
                    listener.onFailure(Integer.valueOf(workerDetail.getError()), workerDetail.getMsg());
                }
            }

            @Override
            public void onError(int code, String msg) {
                listener.onFailure(code, msg);
            }
        }, true, true, context.getString(R.string.layout_dialog_loading));
        HttpMethods.Method.get().getWorkerDetail(menuId, type, subscriber);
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
        private String content;
        /**
         * share_url is plain text; nothing here checks or builds it.
         */
        private String share_url;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getShare_url() {
            return share_url;
        }

        public void setShare_url(String share_url) {
            this.share_url = share_url;
        }
    }
}
