/*
 * Holds the login reply (status text, message and a Result row of account fields) and sends the
 * login request. login wraps the caller's ResultListener in a ProgressSubscriber that shows the
 * logging-in string rather than the general loading text. It then passes phone, password and
 * clientid with that subscriber to the shared HttpMethods instance. The reply's error field
 * decides the outcome: exactly "0" calls onSuccess with the whole bean, other values become an int
 * code for onFailure with msg, and subscriber-reported errors are forwarded unchanged.
 */
package com.selrerel.party.building.bean;

import android.content.Context;

import com.briletra.http.ProgressSubscriber;
import com.briletra.http.listener.SubscriberListener;
import com.selrerel.party.building.R;
import com.selrerel.party.building.callback.HttpMethods;
import com.selrerel.party.building.callback.ResultListener;

public class Login {
    private String msg;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Result getRow() {
        return row;
    }

    public void setRow(Result row) {
        this.row = row;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    /**
     * Status text; only exactly "0" marks a successful login in the handler below.
     */
    private String error;

    private Result row;

    /**
     * Account fields as sent in the reply; the int fields readonly, powerid and ischeck_person
     * stay 0 unless the reply sets them.
     */
    public static class Result {
        private String huanxin_user_name;

        private String organiz_code;

        private String huanxin_password;

        private String duty;

        private String token;

        private String realname;

        private String organiz_name;

        private int ischeck_person;

        public int getPowerid() {
            return powerid;
        }

        public void setPowerid(int powerid) {
            this.powerid = powerid;
        }

        private int powerid;

        private String phone;

        private int readonly;

        public int getReadonly() {
            return readonly;
        }

        public void setReadonly(int readonly) {
            this.readonly = readonly;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getHuanxin_user_name() {
            return huanxin_user_name;
        }

        public void setHuanxin_user_name(String huanxin_user_name) {
            this.huanxin_user_name = huanxin_user_name;
        }

        public String getHuanxin_password() {
            return huanxin_password;
        }

        public void setHuanxin_password(String huanxin_password) {
            this.huanxin_password = huanxin_password;
        }

        public String getRealname() {
            return realname;
        }

        public void setRealname(String realname) {
            this.realname = realname;
        }

        public String getDuty() {
            return duty;
        }

        public void setDuty(String duty) {
            this.duty = duty;
        }

        public int getIscheck_person() {
            return ischeck_person;
        }

        public void setIscheck_person(int ischeck_person) {
            this.ischeck_person = ischeck_person;
        }

        public String getOrganiz_name() {
            return organiz_name;
        }

        public void setOrganiz_name(String organiz_name) {
            this.organiz_name = organiz_name;
        }

        public String getOrganiz_code() {
            return organiz_code;
        }

        public void setOrganiz_code(String organiz_code) {
            this.organiz_code = organiz_code;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }

    /**
     * Sends phone, password and clientid unchanged. With error "0" the bean goes to onSuccess;
     * with error "2" onFailure gets 2 and msg.
     */
    public static void login(Context context, String phone, String password, String clientid,final ResultListener<Login> listener) {
        ProgressSubscriber<Login> subscriber = new ProgressSubscriber<Login>(context, new SubscriberListener<Login>() {
            @Override
            public void onNext(Login loginBean) {
                if ("0".equals(loginBean.getError())) {
                    listener.onSuccess(loginBean);
                } else {
                    // Integer.valueOf turns the text code into the int that onFailure expects, so
                    // "3" becomes 3.
                    listener.onFailure(Integer.valueOf(loginBean.getError()), loginBean.getMsg());
                }
            }

            @Override
            public void onError(int code, String msg) {
                // Subscriber-level failures skip the error-field check and reach the listener with
                // their own code and message.
                listener.onFailure(code, msg);
            }
        }, true, false, context.getString(R.string.string_login_ing));
        HttpMethods.Method.get().login(phone, password, clientid, subscriber);
    }

}
