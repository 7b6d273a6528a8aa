/*
 * Carries the party-member list response (status text, message and member rows) and starts the
 * request that fetches it. getPartyMemberList wraps the caller's ResultListener in a
 * SubscriberListener, passes that to a ProgressSubscriber, and gives the subscriber to the
 * HttpMethods singleton along with the token. The parsed response later arrives in onNext, which
 * picks success or failure. Errors raised by the subscriber itself reach onError and are forwarded
 * as they are, so callers see one onFailure path for both kinds of error.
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
 * 党员信息填报列表
 */
public class PartyMemberList {

    private String msg;
    /**
     * Kept as text, but any value other than "0" is parsed as an int for onFailure; for example,
     * "3" becomes code 3.
     */
    private String error;
    private List<MemberItem> row;

    /**
     * Reports through listener: onSuccess when error is "0", onFailure otherwise.
     */
    public static void getPartyMemberList(Context context, String token, boolean isShow, final ResultListener<PartyMemberList> listener) {
        // listener is final so the anonymous class can capture it; isShow is forwarded as the
        // subscriber's fourth argument.
        ProgressSubscriber<PartyMemberList> subscriber = new ProgressSubscriber<PartyMemberList>(context, new SubscriberListener<PartyMemberList>() {
            @Override
            public void onNext(PartyMemberList partyMemberList) {
                if ("0".equals(partyMemberList.getError())) {
                    listener.onSuccess(partyMemberList);
                } else {
                    listener.onFailure(Integer.valueOf(partyMemberList.getError()), partyMemberList.getMsg());
                }
            }

            @Override
            public void onError(int code, String msg) {
                listener.onFailure(code, msg);
            }
        }, true, isShow, context.getString(R.string.layout_dialog_loading));
        HttpMethods.Method.get().getPartyMemberList(token, subscriber);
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
        private int info_id;
        private String real_name;
        private String letter; // 姓名拼音首字母

        public int getInfo_id() {
            return info_id;
        }

        public void setInfo_id(int info_id) {
            this.info_id = info_id;
        }

        public String getReal_name() {
            return real_name;
        }

        public void setReal_name(String real_name) {
            this.real_name = real_name;
        }

        public String getLetter() {
            return letter;
        }
    }
}
