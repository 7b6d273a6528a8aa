/*
 * Holds the classification list for organisation statistics and fetches it for a token and a
 * typeSetId. Each row pairs a type name with a type_id. getStatsClassify builds a
 * ProgressSubscriber around the caller's ResultListener and hands it to HttpMethods. The
 * subscriber's onNext later decides between success and failure using the error field.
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
 * 党组织统计分类
 */
public class StatsClassify {

    private String msg;
    private String error;
    private List<ClassifyItem> row;

    /**
     * Reports through listener: onSuccess when error is "0", onFailure otherwise.
     */
    public static void getStatsClassify(Context context, String token, int typeSetId, boolean isShow, final ResultListener<StatsClassify> listener) {
        // isShow is forwarded unchanged. The last argument is read from the layout_dialog_loading
        // string resource, so context must be able to resolve resources.
        ProgressSubscriber<StatsClassify> subscriber = new ProgressSubscriber<StatsClassify>(context, new SubscriberListener<StatsClassify>() {
            @Override
            public void onNext(StatsClassify statsClassify) {
                if ("0".equals(statsClassify.getError())) {
                    listener.onSuccess(statsClassify);
                } else {
                    // Values other than "0" are parsed as ints; for example, "4" gives
                    // onFailure(4, msg), so the server's error must be numeric text.
                    listener.onFailure(Integer.valueOf(statsClassify.getError()), statsClassify.getMsg());
                }
            }

            @Override
            public void onError(int code, String msg) {
                // Errors from the subscriber skip the error-field check and reach the caller with
                // their own code.
                listener.onFailure(code, msg);
            }
        }, true, isShow, context.getString(R.string.layout_dialog_loading));
        HttpMethods.Method.get().getStatsClassify(token, typeSetId, subscriber);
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

    public List<ClassifyItem> getRow() {
        return row;
    }

    public void setRow(List<ClassifyItem> row) {
        this.row = row;
    }

    public static class ClassifyItem {
        private String type;
        private int type_id;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public int getType_id() {
            return type_id;
        }

        public void setType_id(int type_id) {
            this.type_id = type_id;
        }
    }
}
