/*
 * Holds the dues-member list response and issues its request, keyed by a token and a code. Each
 * row gives a member's real name, vocation, salary, dues amount and a payment time held as a long.
 * getPaymentMemberList wraps the caller's ResultListener in a ProgressSubscriber and passes it to
 * HttpMethods. onNext then chooses success or failure from the error field, while onError forwards
 * subscriber failures unchanged.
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
 * 党费人员列表
 */
public class PaymentMemberList {

    private String msg;
    private String error;
    /**
     * row uses this class's own nested MemberItem, not the one nested in PartyMemberList; the two
     * share a name but not their fields.
     */
    private List<MemberItem> row;

    /**
     * Reports through listener: onSuccess when error is "0", onFailure otherwise.
     */
    public static void getPaymentMemberList(Context context, String token, String code, final ResultListener<PaymentMemberList> listener) {
        // Unlike the lists that take isShow, this call always passes true as the subscriber's
        // fourth argument, so callers cannot choose it.
        ProgressSubscriber<PaymentMemberList> subscriber = new ProgressSubscriber<PaymentMemberList>(context, new SubscriberListener<PaymentMemberList>() {
            @Override
            public void onNext(PaymentMemberList paymentMemberList) {
                if ("0".equals(paymentMemberList.getError())) {
                    listener.onSuccess(paymentMemberList);
                } else {
                    // Any error other than "0" must be numeric text; for example, "12" is reported
                    // as onFailure(12, msg).
                    listener.onFailure(Integer.valueOf(paymentMemberList.getError()), paymentMemberList.getMsg());
                }
            }

            @Override
            public void onError(int code, String msg) {
                listener.onFailure(code, msg);
            }
        }, true, true, context.getString(R.string.layout_dialog_loading));
        HttpMethods.Method.get().getPaymentMemberList(token, code, subscriber);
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

    public List<MemberItem> getRow() {
        return row;
    }

    public void setRow(List<MemberItem> row) {
        this.row = row;
    }

    public static class MemberItem {
        private String real_name;
        private String vocation;
        /**
         * salary and party_money are kept as text, while payment_time is a long; nothing here
         * converts between them.
         */
        private String salary;
        private String party_money;
        private long payment_time;

        public String getReal_name() {
            return real_name;
        }

        public void setReal_name(String real_name) {
            this.real_name = real_name;
        }

        public String getVocation() {
            return vocation;
        }

        public void setVocation(String vocation) {
            this.vocation = vocation;
        }

        public String getSalary() {
            return salary;
        }

        public void setSalary(String salary) {
            this.salary = salary;
        }

        public String getParty_money() {
            return party_money;
        }

        public void setParty_money(String party_money) {
            this.party_money = party_money;
        }

        public long getPayment_time() {
            return payment_time;
        }

        public void setPayment_time(long payment_time) {
            this.payment_time = payment_time;
        }
    }
}
