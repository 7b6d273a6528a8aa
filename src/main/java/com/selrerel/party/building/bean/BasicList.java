/*
 * Fetches one page of organization entries, filtered by type and keyword, and holds the response
 * with paging fields total, page and myCount next to a row list of AllyItem. getBasicList passes
 * organizType, keyword, page and pageSize to HttpMethods.Method.get().getBasicList inside a
 * ProgressSubscriber. An error value of "0" goes to onSuccess, and other values or request errors
 * go to onFailure.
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
 * 基本资料列表信息
 */
public class BasicList {

    private String msg;
    /**
     * total, page and myCount are ints; if a response leaves them out, they stay at the default 0.
     */
    private int total;
    private int page;
    private int myCount;
    private String error;
    private List<AllyItem> row;


    /**
     * It is the only fetcher here that lets the caller choose the fourth ProgressSubscriber
     * argument, through progress; all the others pass true.
     */
    public static void getBasicList(Context context, int organizType, String keyword, int page, int pageSize, boolean progress, final ResultListener<BasicList> listener) {
        ProgressSubscriber<BasicList> subscriber = new ProgressSubscriber<BasicList>(context, new SubscriberListener<BasicList>() {
            @Override
            public void onNext(BasicList basicList) {
                // Only the exact string "0" in error counts as success.
                if ("0".equals(basicList.getError())) {
                    listener.onSuccess(basicList);
                } else {
                    // Integer.valueOf needs error to be a decimal integer string.
                    listener.onFailure(Integer.valueOf(basicList.getError()), basicList.getMsg());
                }
            }

            @Override
            public void onError(int code, String msg) {
                listener.onFailure(code, msg);
            }
        }, true, progress, context.getString(R.string.layout_dialog_loading));
        // page and pageSize are passed on unchanged, with no range check here.
        HttpMethods.Method.get().getBasicList(organizType, keyword, page, pageSize, subscriber);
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

    public List<AllyItem> getRow() {
        return row;
    }

    public void setRow(List<AllyItem> row) {
        this.row = row;
    }
}
