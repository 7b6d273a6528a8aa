/*
 * Models a group's member list and fetches it for a token and phone. getGroupMemberList wraps the
 * caller's listener in a ProgressSubscriber and passes it to HttpMethods. onNext sends error "0"
 * to onSuccess and parses any other error into the int code for onFailure, and onError forwards
 * the request's own code. Unlike the paged lists, the second boolean is fixed at false rather than
 * taken from the caller.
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
 * 群组成员列表
 */
public class GroupMemberList {
    /**
     * Member list without total, myCount or page fields. Only row carries the data, and it stays
     * null unless set.
     */
    private String msg;

    private List<MemberItem> row;

    private String error;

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

    /**
     * One member in row; all three fields are Strings that stay null when absent.
     */
    public static class MemberItem {
        private String huanxin_user_name;
        private String name;
        private String realname;

        public String getHuanxin_user_name() {
            return huanxin_user_name;
        }

        public void setHuanxin_user_name(String huanxin_user_name) {
            this.huanxin_user_name = huanxin_user_name;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getRealname() {
            return realname;
        }

        public void setRealname(String realname) {
            this.realname = realname;
        }
    }

    /**
     * token and phone are forwarded unchanged. No null or empty check is made here.
     */
    public static void getGroupMemberList(Context context, String token, String phone,final ResultListener<GroupMemberList> listener) {
        // The anonymous listener captures listener, so the parameter is final.
        ProgressSubscriber<GroupMemberList> subscriber = new ProgressSubscriber<>(context, new SubscriberListener<GroupMemberList>() {
            @Override
            public void onNext(GroupMemberList bean) {
                // The literal-first comparison keeps a null error out of onSuccess.
                if ("0".equals(bean.getError())) {
                    listener.onSuccess(bean);
                } else {
                    // Integer.valueOf throws NumberFormatException when error is null or not
                    // numeric.
                    listener.onFailure(Integer.valueOf(bean.getError()), bean.getMsg());
                }
            }

            @Override
            public void onError(int code, String msg) {
                // Transport failures keep their own code and skip the parsing in onNext.
                listener.onFailure(code, msg);
            }
        }, true, false, context.getString(R.string.layout_dialog_loading));
        // The request starts only here, after the subscriber is built, and replies come back later
        // through onNext or onError.
        HttpMethods.Method.get().getGroupMemberList(token, phone, subscriber);
    }
}
