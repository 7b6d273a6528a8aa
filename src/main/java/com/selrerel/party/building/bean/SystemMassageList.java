/*
 * Holds one page of system messages, each with a title, content and creation time, plus a myCount
 * alongside the rows. getSystemMassageList sends token, page and pageSize to HttpMethods with a
 * ProgressSubscriber built around the caller's ResultListener. When the response arrives, onNext
 * reports it through onSuccess or onFailure depending on the error field. Subscriber errors are
 * passed to onFailure directly.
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
 * 系统消息列表
 */
public class SystemMassageList {

    private String msg;
    private int myCount;
    private String error;
    private List<MassageItem> row;

    /**
     * Reports through listener: onSuccess when error is "0", onFailure otherwise.
     */
    public static void getSystemMassageList(Context context, String token, int page, int pageSize, boolean isShow, final ResultListener<SystemMassageList> listener) {
        // listener is final because the anonymous SubscriberListener captures it.
        ProgressSubscriber<SystemMassageList> subscriber = new ProgressSubscriber<SystemMassageList>(context, new SubscriberListener<SystemMassageList>() {
            @Override
            public void onNext(SystemMassageList systemMassageList) {
                if ("0".equals(systemMassageList.getError())) {
                    listener.onSuccess(systemMassageList);
                } else {
                    // For example, error "9" and msg "m" become onFailure(9, "m"); any error other
                    // than "0" must therefore be numeric text.
                    listener.onFailure(Integer.valueOf(systemMassageList.getError()), systemMassageList.getMsg());
                }
            }

            @Override
            public void onError(int code, String msg) {
                listener.onFailure(code, msg);
            }
        }, true, isShow, context.getString(R.string.layout_dialog_loading));
        // page and pageSize are forwarded as given, so paging arithmetic, such as working out the
        // next page number, is up to the caller.
        HttpMethods.Method.get().getSystemMassageList(token, page, pageSize, subscriber);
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

    public List<MassageItem> getRow() {
        return row;
    }

    public void setRow(List<MassageItem> row) {
        this.row = row;
    }

    public static class MassageItem {
        private String title;
        private String content;
        /**
         * create_time is a long whose unit is not fixed here, so formatting belongs to whoever
         * displays it.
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
