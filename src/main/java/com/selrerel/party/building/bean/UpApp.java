/*
 * Holds the app-version check response and sends the check for a given version string. The row is
 * a single Result, not a list, carrying j_version, update_url, update_log and force_update, all as
 * strings. appUpdate needs no token. It wraps the caller's ResultListener in a ProgressSubscriber
 * and passes that to HttpMethods.upApp.
 */
package com.selrerel.party.building.bean;

import android.content.Context;

import com.briletra.http.ProgressSubscriber;
import com.briletra.http.listener.SubscriberListener;
import com.selrerel.party.building.R;
import com.selrerel.party.building.callback.HttpMethods;
import com.selrerel.party.building.callback.ResultListener;

/**
 * 版本升级
 */
public class UpApp {

    private String msg;
    private String error;
    private Result row;

    /**
     * Reports through listener: onSuccess when error is "0", onFailure otherwise.
     */
    public static void appUpdate(Context context, String version, final ResultListener<UpApp> listener) {
        // The fourth subscriber argument is fixed to false here, where most other requests pass
        // isShow or true.
        ProgressSubscriber<UpApp> subscriber = new ProgressSubscriber<UpApp>(context, new SubscriberListener<UpApp>() {
            @Override
            public void onNext(UpApp upApp) {
                if ("0".equals(upApp.getError())) {
                    listener.onSuccess(upApp);
                } else {
                    // For example, error "2" with msg "m" becomes onFailure(2, "m"); an error
                    // other than "0" must be numeric text.
                    listener.onFailure(Integer.valueOf(upApp.getError()), upApp.getMsg());
                }
            }

            @Override
            public void onError(int code, String msg) {
                listener.onFailure(code, msg);
            }
        }, true, false, context.getString(R.string.layout_dialog_loading));
        HttpMethods.Method.get().upApp(version, subscriber);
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

    public Result getRow() {
        return row;
    }

    public void setRow(Result row) {
        this.row = row;
    }

    public static class Result {
        /**
         * j_version is text too; nothing here compares it with the version passed to appUpdate.
         */
        private String j_version;
        private String update_url;
        private String update_log;
        /**
         * force_update is a String, not a boolean, so callers must compare its text to decide;
         * nothing here interprets it.
         */
        private String force_update;

        public String getJ_version() {
            return j_version;
        }

        public void setJ_version(String j_version) {
            this.j_version = j_version;
        }

        public String getUpdate_url() {
            return update_url;
        }

        public void setUpdate_url(String update_url) {
            this.update_url = update_url;
        }

        public String getUpdate_log() {
            return update_log;
        }

        public void setUpdate_log(String update_log) {
            this.update_log = update_log;
        }

        public String getForce_update() {
            return force_update;
        }

        public void setForce_update(String force_update) {
            this.force_update = force_update;
        }
    }
}
