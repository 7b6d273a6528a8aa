/*
 * Fetches the alliance list for an organization type and holds the response as msg, error and a
 * row list of AllyItem. getAllyList sends organizType through HttpMethods.Method.get().getAllyList
 * inside a ProgressSubscriber. An error value of "0" is delivered to onSuccess, and anything else
 * goes to onFailure.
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
 * 联盟列表信息
 */
public class AllyList {
    private String msg;
    private String error;
    private List<AllyItem> row;


    /**
     * Only the int organizType is sent; no token, paging or keyword.
     */
    public static void getAllyList(Context context, int organizType, final ResultListener<AllyList> listener) {
        ProgressSubscriber<AllyList> subscriber = new ProgressSubscriber<AllyList>(context, new SubscriberListener<AllyList>() {
            @Override
            public void onNext(AllyList allyList) {
                // The string "0" in error marks success; compared this way, a null error does not
                // throw here.
                if ("0".equals(allyList.getError())) {
                    listener.onSuccess(allyList);
                } else {
                    // Integer.valueOf requires error to be a decimal integer string.
                    listener.onFailure(Integer.valueOf(allyList.getError()), allyList.getMsg());
                }
            }

            @Override
            public void onError(int code, String msg) {
                listener.onFailure(code, msg);
            }
        }, true, true, context.getString(R.string.layout_dialog_loading));
        HttpMethods.Method.get().getAllyList(organizType, subscriber);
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

    public List<AllyItem> getRow() {
        return row;
    }

    public void setRow(List<AllyItem> row) {
        this.row = row;
    }
}
