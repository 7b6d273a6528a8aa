/*
 * Models the party-dues list response, whose rows each give an organisation's code, name, two
 * counts and an amount, and issues the request that fills it. getPaymentList forwards token,
 * menuId and code to HttpMethods together with a ProgressSubscriber. When the response is parsed,
 * onNext routes it to the caller's ResultListener. A failure from the subscriber itself skips the
 * error-field check and goes straight to onFailure with the subscriber's own code and message.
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
 * 党费列表
 */
public class PaymentList {

    private String msg;
    /**
     * Parsed with Integer.valueOf whenever it is not exactly "0", so any value other than success
     * must be numeric text.
     */
    private String error;
    private List<PaymentItem> row;

    /**
     * Reports through listener: onSuccess when error is "0", onFailure otherwise.
     */
    public static void getPaymentList(Context context, String token, int menuId, String code, boolean isShow, final ResultListener<PaymentList> listener) {
        ProgressSubscriber<PaymentList> subscriber = new ProgressSubscriber<PaymentList>(context, new SubscriberListener<PaymentList>() {
            @Override
            public void onNext(PaymentList paymentList) {
                if ("0".equals(paymentList.getError())) {
                    listener.onSuccess(paymentList);
                } else {
                    // For example, error "5" with msg "x" becomes onFailure(5, "x"); the row list
                    // is not passed on in this case.
                    listener.onFailure(Integer.valueOf(paymentList.getError()), paymentList.getMsg());
                }
            }

            @Override
            public void onError(int code, String msg) {
                listener.onFailure(code, msg);
            }
        }, true, isShow, context.getString(R.string.layout_dialog_loading));
        // The subscriber has to exist before the request is made, because the request delivers its
        // result to that subscriber.
        HttpMethods.Method.get().getPaymentList(token, menuId, code, subscriber);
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

    public List<PaymentItem> getRow() {
        return row;
    }

    public void setRow(List<PaymentItem> row) {
        this.row = row;
    }

    public static class PaymentItem {
        private String code;
        private String organiz_name;
        private int organiz_number;
        private int party_member;
        /**
         * party_money is kept as a String, so any arithmetic on it needs parsing first.
         */
        private String party_money;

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

        public int getOrganiz_number() {
            return organiz_number;
        }

        public void setOrganiz_number(int organiz_number) {
            this.organiz_number = organiz_number;
        }

        public int getParty_member() {
            return party_member;
        }

        public void setParty_member(int party_member) {
            this.party_member = party_member;
        }

        public String getParty_money() {
            return party_money;
        }

        public void setParty_money(String party_money) {
            this.party_money = party_money;
        }
    }
}
