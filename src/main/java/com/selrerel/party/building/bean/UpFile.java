/*
 * Uploads one file by path and holds the response, whose row is a single Result naming the file on
 * the server. upFile passes token and path to HttpMethods with a ProgressSubscriber that always
 * gets true as its fourth argument. onNext then routes the response to the caller's onSuccess or
 * onFailure.
 */
package com.selrerel.party.building.bean;

import android.content.Context;

import com.briletra.http.ProgressSubscriber;
import com.briletra.http.listener.SubscriberListener;
import com.selrerel.party.building.R;
import com.selrerel.party.building.callback.HttpMethods;
import com.selrerel.party.building.callback.ResultListener;

/**
 * 上传文件
 */
public class UpFile {

    private String msg;
    private String error;
    private Result row;

    /**
     * Reports through listener: onSuccess when error is "0", onFailure otherwise.
     */
    public static void upFile(Context context, String token, String path, final ResultListener<UpFile> listener) {
        ProgressSubscriber<UpFile> subscriber = new ProgressSubscriber<UpFile>(context, new SubscriberListener<UpFile>() {
            @Override
            public void onNext(UpFile upFile) {
                // On success, the server-side name is read from getRow().getSever_file_name(). On
                // failure, an error other than "0", such as "3", becomes onFailure(3, msg), so it
                // must be numeric text.
                if ("0".equals(upFile.getError())) {
                    listener.onSuccess(upFile);
                } else {
                    listener.onFailure(Integer.valueOf(upFile.getError()), upFile.getMsg());
                }
            }

            @Override
            public void onError(int code, String msg) {
                listener.onFailure(code, msg);
            }
        }, true, true, context.getString(R.string.layout_dialog_loading));
        // path is forwarded as given; no check is made here that the file exists.
        HttpMethods.Method.get().upFile(token, path, subscriber);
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
        private String sever_file_name;

        public String getSever_file_name() {
            return sever_file_name;
        }

        public void setSever_file_name(String sever_file_name) {
            this.sever_file_name = sever_file_name;
        }
    }
}
