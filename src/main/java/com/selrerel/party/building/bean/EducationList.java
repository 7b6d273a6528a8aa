/*
 * Models a paged list of education types, each with an image, an id and a type name, and fetches
 * it with only page and display. getEducationList builds a ProgressSubscriber around the caller's
 * listener and passes it to HttpMethods. onNext sends error "0" to onSuccess and parses any other
 * error into the int code for onFailure, while onError forwards the request's own code. No token
 * or other filter is sent.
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
 * 获取教育列表
 */
public class EducationList {
    /**
     * Paged response with the same layout as CefiroList. error "0" means success, and row may be
     * null.
     */
    private String msg;

    /**
     * total, myCount and page stay 0 when absent, so callers cannot tell a real 0 from a missing
     * value.
     */
    private int total;

    private int myCount;

    private List<EducationItem> row;

    private int page;

    private String error;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getMyCount() {
        return myCount;
    }

    public void setMyCount(int myCount) {
        this.myCount = myCount;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public List<EducationItem> getRow() {
        return row;
    }

    public void setRow(List<EducationItem> row) {
        this.row = row;
    }

    /**
     * One entry in row; education_type_id stays 0 and the Strings stay null when absent.
     */
    public static class EducationItem {
        private String image;
        private int education_type_id;
        /**
         * The getter and setter names are derived from this field name. Keep all three in step if
         * it changes.
         */
        private String type_nmae;

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public int getEducation_type_id() {
            return education_type_id;
        }

        public void setEducation_type_id(int education_type_id) {
            this.education_type_id = education_type_id;
        }

        public String getType_nmae() {
            return type_nmae;
        }

        public void setType_nmae(String type_nmae) {
            this.type_nmae = type_nmae;
        }
    }

    /**
     * Unlike getCefiroList, no menu id is sent. Only page and display go to the request, unchecked.
     */
    public static void getEducationList(Context context, int page, int display, boolean showProgress, final ResultListener<EducationList> listener) {
        // showProgress becomes the second boolean and the first is fixed at true, matching the
        // other paged list requests.
        ProgressSubscriber<EducationList> subscriber = new ProgressSubscriber<>(context, new SubscriberListener<EducationList>() {
            @Override
            public void onNext(EducationList bean) {
                // Only the exact string "0" counts as success, so "00" or " 0" would take the else
                // branch.
                if ("0".equals(bean.getError())) {
                    listener.onSuccess(bean);
                } else {
                    // A null or non-numeric error makes Integer.valueOf throw
                    // NumberFormatException.
                    listener.onFailure(Integer.valueOf(bean.getError()), bean.getMsg());
                }
            }

            @Override
            public void onError(int code, String msg) {
                // Passes the subscriber's code and msg through unchanged.
                listener.onFailure(code, msg);
            }
        }, true, showProgress, context.getString(R.string.layout_dialog_loading));
        // Starts the request; for example page 1 and display 20 reach HttpMethods as 1 and 20.
        HttpMethods.Method.get().getEducationList(page, display, subscriber);
    }
}
