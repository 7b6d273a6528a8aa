/*
 * Loads a list of organisations, each with a code and a name, and carries the reply. The two
 * getOrganizeList overloads differ only in whether organiz_code is passed on to HttpMethods. Both
 * route the reply to a ResultListener, with error "0" meaning success and any other value parsed
 * into onFailure's code.
 */
package com.selrerel.party.building.bean;

import android.content.Context;

import com.briletra.http.ProgressSubscriber;
import com.selrerel.party.building.R;
import com.selrerel.party.building.callback.HttpMethods;
import com.selrerel.party.building.callback.ResultListener;
import com.briletra.http.listener.SubscriberListener;

import java.util.List;

public class OrganizeList {

    private String msg;
    /**
     * A count sent next to the list; nothing here compares it with row's size, so the two can
     * differ.
     */
    private int myCount;
    private String error;
    /**
     * Can be null when no row was set, so a caller should check it before iterating.
     */
    private List<OrganizeItem> row;

    /**
     * With organiz_code this goes through getOrganizeList. The overload without it uses
     * getOrganizeList(token) instead.
     */
    public static void getOrganizeList(Context context, String token, String organiz_code, final ResultListener<OrganizeList> listener){

        ProgressSubscriber<OrganizeList> subscriber = new ProgressSubscriber<>(context, new SubscriberListener<OrganizeList>() {
            @Override
            public void onNext(OrganizeList organizeList) {

                // Same success rule as the overload below: only "0" reaches onSuccess.
                if ("0".equals(organizeList.getError())){
                    listener.onSuccess(organizeList);
                } else {
                    listener.onFailure(Integer.valueOf(organizeList.getError()), organizeList.getMsg());
                }
            }

            @Override
            public void onError(int code, String message) {
                listener.onFailure(code, message);
            }
        }, true, true, context.getString(R.string.layout_dialog_loading));

        HttpMethods.Method.get().getOrganizeList(token, organiz_code, subscriber);

    }

    /**
     * The same flow without organiz_code, so the request is made by token alone.
     */
    public static void getOrganizeList(Context context, String token, final ResultListener<OrganizeList> listener){

        ProgressSubscriber<OrganizeList> subscriber = new ProgressSubscriber<>(context, new SubscriberListener<OrganizeList>() {
            @Override
            public void onNext(OrganizeList organizeList) {

                if ("0".equals(organizeList.getError())){
                    listener.onSuccess(organizeList);
                } else {
                    listener.onFailure(Integer.valueOf(organizeList.getError()), organizeList.getMsg());
                }
            }

            @Override
            public void onError(int code, String message) {
                listener.onFailure(code, message);
            }
        }, true, true, context.getString(R.string.layout_dialog_loading));

        HttpMethods.Method.get().getOrganizeList(token, subscriber);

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

    public List<OrganizeItem> getRow() {
        return row;
    }

    public void setRow(List<OrganizeItem> row) {
        this.row = row;
    }

    /**
     * Not static, so each OrganizeItem needs an enclosing OrganizeList instance and cannot be
     * created on its own with new OrganizeItem().
     */
    public class OrganizeItem {

        private String code;
        private String organiz_name;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getOrganiz_name() {
            return organiz_name;
        }

        public void setOrganiz_name(String organiz_name) {
            this.organiz_name = organiz_name;
        }
    }
}
