/*
 * Loads one record by sendInformationId for the holder of token and carries the reply.
 * getManagerDetail wraps the listener in a ProgressSubscriber, always passing true where the list
 * requests pass isShow, then hands it to HttpMethods.Method.get().getManagerDetail. The status
 * string error decides the callback: "0" gives onSuccess, and any other value is parsed into the
 * integer failure code sent with msg.
 */
package com.selrerel.party.building.bean;

import android.content.Context;

import com.briletra.http.ProgressSubscriber;
import com.briletra.http.listener.SubscriberListener;
import com.selrerel.party.building.R;
import com.selrerel.party.building.callback.HttpMethods;
import com.selrerel.party.building.callback.ResultListener;

/**
 * 上传下达详情
 */
public class ManagerDetail {

    private String msg;
    private String error;
    /**
     * A single Result, matching the one id in the request.
     */
    private Result row;

    /**
     * Reports through listener: onSuccess when error is "0", onFailure otherwise.
     */
    public static void getManagerDetail(Context context, String token, int sendInformationId, final ResultListener<ManagerDetail> listener) {
        ProgressSubscriber<ManagerDetail> subscriber = new ProgressSubscriber<ManagerDetail>(context, new SubscriberListener<ManagerDetail>() {
            @Override
            public void onNext(ManagerDetail managerDetail) {
                // The literal-first comparison lets a null error reach the else branch.
                if ("0".equals(managerDetail.getError())) {
                    listener.onSuccess(managerDetail);
                } else {
                    // error must be a decimal integer string here; for example "9" becomes code 9.
                    listener.onFailure(Integer.valueOf(managerDetail.getError()), managerDetail.getMsg());
                }
            }

            @Override
            public void onError(int code, String msg) {
                // Network-level failures carry their own code and bypass the parsing above.
                listener.onFailure(code, msg);
            }
        }, true, true, context.getString(R.string.layout_dialog_loading));
        // token and sendInformationId are forwarded unchanged, and neither is checked here.
        HttpMethods.Method.get().getManagerDetail(token, sendInformationId, subscriber);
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

    /**
     * The record: title, content, a file given by file_name and file_url, a reason string, and
     * create_time as a long.
     */
    public static class Result {
        private String title;
        private String content;
        private long create_time;
        private String file_name;
        private String file_url;
        private String reason;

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

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }
    }
}
