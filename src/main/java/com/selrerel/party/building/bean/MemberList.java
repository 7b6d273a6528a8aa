/*
 * Holds a grouped member list and fetches it. getMemberList wires a ProgressSubscriber to the
 * caller's ResultListener and passes it, with the token, type, sortType and search text, to
 * HttpMethods.Method.get().getMemberList. The response nests two levels: row is a list of
 * MemberItem groups, and each group carries a powername and organiz_name and holds its own list of
 * UserBean entries. msg and error carry the status that decides between onSuccess and onFailure.
 */
package com.selrerel.party.building.bean;

import android.content.Context;

import com.briletra.http.ProgressSubscriber;
import com.briletra.http.listener.SubscriberListener;
import com.selrerel.party.building.R;
import com.selrerel.party.building.callback.HttpMethods;
import com.selrerel.party.building.callback.ResultListener;

import java.util.List;

public class MemberList {
    private String msg;
    /**
     * error follows the same rule as in ManagerList: "0" means success, and any other value must
     * parse as an int to become the failure code.
     */
    private String error;
    private List<MemberItem> row;

    /**
     * Both ProgressSubscriber flags are always true here, so callers cannot choose them.
     * getManagerList lets the caller set one of them through showProgress.
     */
    public static void getMemberList(Context context, String token, int type, int sortType, String search, final ResultListener<MemberList> listener) {
        ProgressSubscriber<MemberList> subscriber = new ProgressSubscriber<>(context, new SubscriberListener<MemberList>() {
            @Override
            public void onNext(MemberList entity) {
                // error "0" means success
                if ("0".equals(entity.getError())) {
                    listener.onSuccess(entity);
                } else {
                    // A non-zero code such as "2" becomes onFailure(2, msg); the entity's row is
                    // dropped in that case.
                    listener.onFailure(Integer.valueOf(entity.getError()), entity.getMsg());
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                // Subscriber-level failures skip the error check above and go straight to the
                // caller with the subscriber's code.
                listener.onFailure(errorCode, msg);
            }
        }, true, true, context.getString(R.string.layout_dialog_loading));
        // search is forwarded as given; this method neither trims it nor checks it for null or
        // empty.
        HttpMethods.Method.get().getMemberList(token, type, sortType, search, subscriber);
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
        /**
         * isAll is the only boolean in these classes. Its accessors are isAll() and
         * setAll(boolean), and no code here assigns it.
         */
        private boolean isAll;
        private String powername;
        private String organiz_name;
        /**
         * user starts as null and stays null unless the response fills it, so code that walks a
         * group should check it before iterating.
         */
        private List<UserBean> user;

        public boolean isAll() {
            return isAll;
        }

        public void setAll(boolean all) {
            isAll = all;
        }

        public String getPowername() {
            return powername;
        }

        public void setPowername(String powername) {
            this.powername = powername;
        }

        public String getOrganiz_name() {
            return organiz_name;
        }

        public void setOrganiz_name(String organiz_name) {
            this.organiz_name = organiz_name;
        }

        public List<UserBean> getUser() {
            return user;
        }

        public void setUser(List<UserBean> user) {
            this.user = user;
        }

        /**
         * UserBean repeats organiz_name and powername at the member level, so each user still
         * carries them when it is read apart from its MemberItem.
         */
        public static class UserBean {
            private String organiz_name;
            private int user_id;
            private String powername;
            private String realname;

            public String getOrganiz_name() {
                return organiz_name;
            }

            public void setOrganiz_name(String organiz_name) {
                this.organiz_name = organiz_name;
            }

            public int getUser_id() {
                return user_id;
            }

            public void setUser_id(int user_id) {
                this.user_id = user_id;
            }

            public String getPowername() {
                return powername;
            }

            public void setPowername(String powername) {
                this.powername = powername;
            }

            public String getRealname() {
                return realname;
            }

            public void setRealname(String realname) {
                this.realname = realname;
            }
        }
    }
}
