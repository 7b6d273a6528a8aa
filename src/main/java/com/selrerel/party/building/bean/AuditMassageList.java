/*
 * Fetches one page of audit messages for the holder of token and carries the reply.
 * getAuditMassageList wraps the listener in a ProgressSubscriber and passes it with the paging
 * values to HttpMethods.Method.get().getAuditMassageList. The status string error picks the
 * callback: "0" yields onSuccess, and any other value is parsed into the integer code for
 * onFailure.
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
 * 审核消息列表
 */
public class AuditMassageList {

    private String msg;
    /**
     * Count sent along with the page of rows.
     */
    private int myCount;
    /**
     * Text status. On failure Integer.valueOf converts it, so it must be a decimal integer such as
     * "5", which gives code 5.
     */
    private String error;
    private List<MassageItem> row;

    /**
     * Reports through listener: onSuccess when error is "0", onFailure otherwise.
     */
    public static void getAuditMassageList(Context context, String token, int page, int pageSize, boolean isShow, final ResultListener<AuditMassageList> listener) {
        ProgressSubscriber<AuditMassageList> subscriber = new ProgressSubscriber<AuditMassageList>(context, new SubscriberListener<AuditMassageList>() {
            @Override
            public void onNext(AuditMassageList auditMassageList) {
                // A null error fails the literal-first comparison and goes to the else branch.
                if ("0".equals(auditMassageList.getError())) {
                    listener.onSuccess(auditMassageList);
                } else {
                    listener.onFailure(Integer.valueOf(auditMassageList.getError()), auditMassageList.getMsg());
                }
            }

            // Transport failures already carry an int code, so they are passed on without parsing.
            @Override
            public void onError(int code, String msg) {
                listener.onFailure(code, msg);
            }
        }, true, isShow, context.getString(R.string.layout_dialog_loading));
        // page and pageSize are forwarded unchanged, and isShow reaches only the subscriber, not
        // the request.
        HttpMethods.Method.get().getAuditMassageList(token, page, pageSize, subscriber);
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

    /**
     * One message entry: article_id, title and create_time as a long.
     */
    public static class MassageItem {
        private int article_id;
        private String title;
        private long create_time;

        public int getArticle_id() {
            return article_id;
        }

        public void setArticle_id(int article_id) {
            this.article_id = article_id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public long getCreate_time() {
            return create_time;
        }

        public void setCreate_time(long create_time) {
            this.create_time = create_time;
        }
    }
}
