/*
 * Fetches the basic details of one organization by its code and holds the response. Unlike the
 * list beans, row here is a single Result carrying share_url, up_name and introduction.
 * getBasicDetail sends organizCode through HttpMethods.Method.get().getBasicDetail inside a
 * ProgressSubscriber. An error value of "0" is reported through onSuccess; other values and
 * request errors reach onFailure.
 */
package com.selrerel.party.building.bean;

import android.content.Context;

import com.briletra.http.ProgressSubscriber;
import com.briletra.http.listener.SubscriberListener;
import com.selrerel.party.building.R;
import com.selrerel.party.building.callback.HttpMethods;
import com.selrerel.party.building.callback.ResultListener;

/**
 * 基本详情
 */
public class BasicDetail {

    private String msg;
    private String error;
    /**
     * A single object, not a list, so callers read getRow() directly without iterating.
     */
    private Result row;


    /**
     * Keyed only by organizCode; no token is sent, in contrast to getAllyDetail.
     */
    public static void getBasicDetail(Context context, String organizCode, final ResultListener<BasicDetail> listener) {
        ProgressSubscriber<BasicDetail> subscriber = new ProgressSubscriber<BasicDetail>(context, new SubscriberListener<BasicDetail>() {
            @Override
            public void onNext(BasicDetail basicDetail) {
                // Only the exact string "0" is success.
                if ("0".equals(basicDetail.getError())) {
                    listener.onSuccess(basicDetail);
                } else {
                    // error must parse as a decimal integer for Integer.valueOf to produce the
                    // failure code.
                    listener.onFailure(Integer.valueOf(basicDetail.getError()), basicDetail.getMsg());
                }
            }

            @Override
            public void onError(int code, String msg) {
                // Request failures keep their own code and message.
                listener.onFailure(code, msg);
            }
        }, true, true, context.getString(R.string.layout_dialog_loading));
        HttpMethods.Method.get().getBasicDetail(organizCode, subscriber);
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
     * The row payload; all three of its fields are strings.
     */
    public static class Result {
        private String share_url;
        private String up_name;
        private String introduction;

        public String getShare_url() {
            return share_url;
        }

        public void setShare_url(String share_url) {
            this.share_url = share_url;
        }

        public String getUp_name() {
            return up_name;
        }

        public void setUp_name(String up_name) {
            this.up_name = up_name;
        }

        public String getIntroduction() {
            return introduction;
        }

        public void setIntroduction(String introduction) {
            this.introduction = introduction;
        }
    }
}
