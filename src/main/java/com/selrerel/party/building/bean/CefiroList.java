/*
 * Models a paged list response whose row holds organization entries, each with an address, logo
 * and name, and fetches it. getCefiroList wraps the caller's listener in a ProgressSubscriber,
 * then passes that subscriber with menuId, page and display to HttpMethods. A response with error
 * "0" goes to onSuccess. Any other error is parsed into an int for onFailure, and transport errors
 * reach the same onFailure through onError. No state is kept between calls.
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
 * Paged list response. total, myCount and page stay 0, and row stays null, unless set. Readers of
 * row should allow for null.
 */
public class CefiroList {
    private String msg;
    private int total;
    private int myCount;
    private List<CefiroItem> row;
    private int page;
    /**
     * Compared as a string against "0" to pick success, and otherwise parsed as the failure code;
     * for example error "3" gives onFailure(3, msg).
     */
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

    public List<CefiroItem> getRow() {
        return row;
    }

    public void setRow(List<CefiroItem> row) {
        this.row = row;
    }

    /**
     * One organization entry in row; all three String fields stay null when absent.
     */
    public static class CefiroItem {
        private String address;
        private String organiz_logo;
        private String organiz_name;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getOrganiz_logo() {
            return organiz_logo;
        }

        public void setOrganiz_logo(String organiz_logo) {
            this.organiz_logo = organiz_logo;
        }

        public String getOrganiz_name() {
            return organiz_name;
        }

        public void setOrganiz_name(String organiz_name) {
            this.organiz_name = organiz_name;
        }
    }

    /**
     * page and display are forwarded unchanged. No range check is made here, so paging limits are
     * the caller's concern.
     */
    public static void getCefiroList(Context context, String menuId, int page, int display, boolean showProgress,final ResultListener<CefiroList> listener) {
        // The anonymous listener captures listener, which is why that parameter is final. The
        // caller's showProgress is passed as the second boolean.
        ProgressSubscriber<CefiroList> subscriber = new ProgressSubscriber<>(context, new SubscriberListener<CefiroList>() {
            @Override
            public void onNext(CefiroList bean) {
                if ("0".equals(bean.getError())) {
                    listener.onSuccess(bean);
                } else {
                    // A null or non-numeric error makes Integer.valueOf throw instead of reporting
                    // a failure.
                    listener.onFailure(Integer.valueOf(bean.getError()), bean.getMsg());
                }
            }

            @Override
            public void onError(int code, String msg) {
                // Passes the subscriber's code and msg through untouched.
                listener.onFailure(code, msg);
            }
        }, true, showProgress, context.getString(R.string.layout_dialog_loading));
        // The request starts here, after the subscriber is fully built, and results arrive later
        // through onNext or onError.
        HttpMethods.Method.get().getCefiroList(menuId, page, display, subscriber);
    }
}
