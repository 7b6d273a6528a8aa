/*
 * Fetches the parent organisation for a token and carries the reply, whose row holds only that
 * organisation's name. getParentOrganiz routes the reply to a ResultListener, treating error "0"
 * as success.
 */
package com.selrerel.party.building.bean;

import android.content.Context;

import com.briletra.http.ProgressSubscriber;
import com.selrerel.party.building.R;
import com.selrerel.party.building.callback.HttpMethods;
import com.selrerel.party.building.callback.ResultListener;
import com.briletra.http.listener.SubscriberListener;

/**
 * 父级党组织
 */

public class ParentOrganiz {

    private String error;
    /**
     * Typed as Result, so getRow().getOrganiz_name() needs no cast but returns null when no row
     * was set.
     */
    private Result row;
    private String msg;



    /**
     * Fetches through getParentOrganiz for token. Only "0" is success, and any other error must
     * parse as an int or Integer.valueOf throws.
     */
    public static void getParentOrganiz(Context context, String token, final ResultListener<ParentOrganiz> listener){

        ProgressSubscriber<ParentOrganiz> subscriber = new ProgressSubscriber<>(context, new SubscriberListener<ParentOrganiz>() {
            @Override
            public void onNext(ParentOrganiz parentOrganiz) {

                if ("0".equals(parentOrganiz.getError())){
                    listener.onSuccess(parentOrganiz);
                } else {
                    listener.onFailure(Integer.valueOf(parentOrganiz.getError()), parentOrganiz.getMsg());
                }
            }

            @Override
            public void onError(int code, String message) {
                listener.onFailure(code, message);
            }
        }, true, true, context.getString(R.string.layout_dialog_loading));

        // No id is passed, so which parent is meant is chosen from token alone.
        HttpMethods.Method.get().getParentOrganiz(token, subscriber);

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
     * static and holding a single field, so it can be created without a ParentOrganiz instance.
     */
    public static class Result {

        private String organiz_name;

        public String getOrganiz_name() {
            return organiz_name;
        }

        public void setOrganiz_name(String organiz_name) {
            this.organiz_name = organiz_name;
        }
    }


}
