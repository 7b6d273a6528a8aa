/*
 * Loads the list of business types for the holder of token and carries the reply.
 * getBusinessClassifyList wraps the listener in a ProgressSubscriber, passing true where the list
 * requests pass isShow, then hands it to HttpMethods.Method.get().getBusinessClassifyList. Error
 * "0" leads to onSuccess, and any other error is parsed into the integer failure code sent with
 * msg.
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
 * 党费审核业务种类
 */
public class BusinessClassifyList {

    private String msg;
    private String error;
    /**
     * Every type returned at once, since the request takes no paging parameters.
     */
    private List<ClassifyItem> row;

    /**
     * Reports through listener: onSuccess when error is "0", onFailure otherwise.
     */
    public static void getBusinessClassifyList(Context context, String token, final ResultListener<BusinessClassifyList> listener) {
        ProgressSubscriber<BusinessClassifyList> subscriber = new ProgressSubscriber<BusinessClassifyList>(context, new SubscriberListener<BusinessClassifyList>() {
            @Override
            public void onNext(BusinessClassifyList businessClassifyList) {
                // The literal-first comparison sends a null error to the else branch.
                if ("0".equals(businessClassifyList.getError())) {
                    listener.onSuccess(businessClassifyList);
                } else {
                    // error must be a decimal integer string here; for example "4" becomes code 4.
                    listener.onFailure(Integer.valueOf(businessClassifyList.getError()), businessClassifyList.getMsg());
                }
            }

            @Override
            public void onError(int code, String msg) {
                // Network-level failures are forwarded with their own code and message.
                listener.onFailure(code, msg);
            }
        }, true, true, context.getString(R.string.layout_dialog_loading));
        HttpMethods.Method.get().getBusinessClassifyList(token, subscriber);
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

    /**
     * One type, pairing type_name with its numeric type_id.
     */
    public static class ClassifyItem {
        private String type_name;
        private int type_id;

        public String getType_name() {
            return type_name;
        }

        public void setType_name(String type_name) {
            this.type_name = type_name;
        }

        public int getType_id() {
            return type_id;
        }

        public void setType_id(int type_id) {
            this.type_id = type_id;
        }
    }
}
