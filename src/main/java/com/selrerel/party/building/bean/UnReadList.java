/*
 * Holds a page of unread users for one piece of information, each row giving a user id, real name
 * and organisation name, plus a myCount. getUnReadList forwards token, isManager, informationId,
 * page and display to HttpMethods along with a ProgressSubscriber. That subscriber's onNext passes
 * the response to the caller's onSuccess or onFailure based on the error field. onError forwards
 * subscriber failures as they are.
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
 * 未读人员列表
 */
public class UnReadList {

    private String msg;
    /**
     * myCount arrives next to row and is not derived from it here.
     */
    private int myCount;
    private String error;
    private List<UnReadItem> row;

    /**
     * Reports through listener: onSuccess when error is "0", onFailure otherwise.
     */
    public static void getUnReadList(Context context, String token, boolean isManager, int informationId, int page, int display, boolean isShow, final ResultListener<UnReadList> listener) {
        // Both isManager and isShow are plain flags: isManager goes to the request, and isShow
        // goes to the subscriber.
        ProgressSubscriber<UnReadList> subscriber = new ProgressSubscriber<UnReadList>(context, new SubscriberListener<UnReadList>() {
            @Override
            public void onNext(UnReadList unReadList) {
                if ("0".equals(unReadList.getError())) {
                    listener.onSuccess(unReadList);
                } else {
                    // An error other than "0" is turned into an int code; for example, "6" becomes
                    // onFailure(6, msg), so it must be numeric text.
                    listener.onFailure(Integer.valueOf(unReadList.getError()), unReadList.getMsg());
                }
            }

            @Override
            public void onError(int code, String msg) {
                listener.onFailure(code, msg);
            }
        }, true, isShow, context.getString(R.string.layout_dialog_loading));
        // Each call makes one request; asking again for the next page is up to the caller.
        HttpMethods.Method.get().getUnReadList(token, isManager, informationId, page, display, subscriber);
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

    public List<UnReadItem> getRow() {
        return row;
    }

    public void setRow(List<UnReadItem> row) {
        this.row = row;
    }

    public static class UnReadItem {
        private int user_id;
        private String realname;
        private String organiz_name;

        public int getUser_id() {
            return user_id;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }

        public String getRealname() {
            return realname;
        }

        public void setRealname(String realname) {
            this.realname = realname;
        }

        public String getOrganiz_name() {
            return organiz_name;
        }

        public void setOrganiz_name(String organiz_name) {
            this.organiz_name = organiz_name;
        }
    }
}
