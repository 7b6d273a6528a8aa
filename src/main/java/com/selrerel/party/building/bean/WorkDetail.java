/*
 * Holds the detail of one work notice, a single Result with title, content and a long creation
 * time, and fetches it by token and workInformationId. getWorkDetail builds a ProgressSubscriber
 * around the caller's ResultListener, with true fixed as its fourth argument, and hands it to
 * HttpMethods. The subscriber's onNext picks success or failure from the error field. onError
 * forwards subscriber failures unchanged.
 */
package com.selrerel.party.building.bean;

import android.content.Context;

import com.briletra.http.ProgressSubscriber;
import com.briletra.http.listener.SubscriberListener;
import com.selrerel.party.building.R;
import com.selrerel.party.building.callback.HttpMethods;
import com.selrerel.party.building.callback.ResultListener;

/**
 * 通知详情
 */
public class WorkDetail {

    private String msg;
    private String error;
    /**
     * row is one Result object rather than a list, so callers read a single notice from it.
     */
    private Result row;

    /**
     * Reports through listener: onSuccess when error is "0", onFailure otherwise.
     */
    public static void getWorkDetail(Context context, String token, int workInformationId, final ResultListener<WorkDetail> listener) {
        ProgressSubscriber<WorkDetail> subscriber = new ProgressSubscriber<WorkDetail>(context, new SubscriberListener<WorkDetail>() {
            @Override
            public void onNext(WorkDetail workDetail) {
                if ("0".equals(workDetail.getError())) {
                    listener.onSuccess(workDetail);
                } else {
                    // For example, error "8" becomes onFailure(8, msg); any error other than "0"
                    // must be numeric text.
                    listener.onFailure(Integer.valueOf(workDetail.getError()), workDetail.getMsg());
                }
            }

            @Override
            public void onError(int code, String msg) {
                listener.onFailure(code, msg);
            }
        }, true, true, context.getString(R.string.layout_dialog_loading));
        HttpMethods.Method.get().getWorkDetail(token, workInformationId, subscriber);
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
        /**
         * create_time is a long with no unit fixed here; formatting is left to the caller.
         */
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
