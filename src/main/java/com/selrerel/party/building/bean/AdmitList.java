/*
 * Fetches an admission-information list for an organization and holds the response. getAdmitList
 * wraps a SubscriberListener in a ProgressSubscriber and passes that subscriber, with the token
 * and organization id, to HttpMethods.Method.get().getAdmitList. When the response arrives, its
 * error field decides the outcome: the string "0" goes to listener.onSuccess, and any other value
 * goes to onFailure with msg. Request errors reported through onError reach onFailure with their
 * own code and message.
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
 * 组织发展准入信息列表
 */

public class AdmitList {

    /**
     * Server message, used as the failure text whenever error is not "0".
     */
    private String msg;
    private int myCount;
    private String error;
    private List<AdmitItem> row;

    public static void getAdmitList(Context context, String token, String organizId, final ResultListener<AdmitList> listener) {
        ProgressSubscriber<AdmitList> subscriber = new ProgressSubscriber<AdmitList>(context, new SubscriberListener<AdmitList>() {
            @Override
            public void onNext(AdmitList admitList) {
                // "0".equals is used so that a null error does not throw at this comparison; only
                // the exact string "0" counts as success.
                if ("0".equals(admitList.getError())) {
                    listener.onSuccess(admitList);
                } else {
                    // The failure branch parses error with Integer.valueOf, so error must be a
                    // decimal integer string, such as "1001", for onFailure to receive that code.
                    listener.onFailure(Integer.valueOf(admitList.getError()), admitList.getMsg());
                }
            }

            @Override
            public void onError(int code, String msg) {
                // Errors from the request itself already arrive split into a code and a message,
                // and they are forwarded unchanged.
                listener.onFailure(code, msg);
            }
        }, true, true, context.getString(R.string.layout_dialog_loading));
        // Results come back only through the callbacks above, never as a return value, so callers
        // must act inside the ResultListener.
        HttpMethods.Method.get().getAdmitList(token, organizId, subscriber);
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

    public List<AdmitItem> getRow() {
        return row;
    }

    public void setRow(List<AdmitItem> row) {
        this.row = row;
    }

    /**
     * One element of row; all four of its fields are strings, including join_party_time.
     */
    public static class AdmitItem {
        private String join_party_time;
        private String sex;
        private String educate;
        private String realname;

        public String getJoin_party_time() {
            return join_party_time;
        }

        public void setJoin_party_time(String join_party_time) {
            this.join_party_time = join_party_time;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getEducate() {
            return educate;
        }

        public void setEducate(String educate) {
            this.educate = educate;
        }

        public String getRealname() {
            return realname;
        }

        public void setRealname(String realname) {
            this.realname = realname;
        }
    }
}
