/*
 * Models a paged list of committee members, each with a head image, power name, organization name
 * and real name, and fetches it. getCommitteeList builds a ProgressSubscriber around the caller's
 * listener and hands it, together with menu_id, organiz_code, token, page and display, to
 * HttpMethods. The subscriber's onNext chooses onSuccess for error "0" and onFailure with the
 * parsed code otherwise, while onError forwards the request's own code. Each call builds its own
 * subscriber, so requests share no state in this class.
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
 * Paged committee member list. It uses the same convention: error "0" succeeds, and anything else
 * must parse as an int code.
 */
public class CommitteeList {

    private String msg;

    /**
     * total, myCount and page are plain ints that default to 0, so a real 0 cannot be told apart
     * from a missing value.
     */
    private int total;

    private int myCount;

    /**
     * Null until set, so readers should check before iterating.
     */
    private List<CommitteeItem> row;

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

    public List<CommitteeItem> getRow() {
        return row;
    }

    public void setRow(List<CommitteeItem> row) {
        this.row = row;
    }

    /**
     * One member in row; every field is a String that stays null when absent.
     */
    public static class CommitteeItem {
        private String headimg;

        private String powername;

        private String organiz_name;

        private String realname;

        public String getHeadimg() {
            return headimg;
        }

        public void setHeadimg(String headimg) {
            this.headimg = headimg;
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

        public String getRealname() {
            return realname;
        }

        public void setRealname(String realname) {
            this.realname = realname;
        }
    }

    /**
     * Every filter argument, including a null token or organiz_code, is forwarded
     * unchanged. Nothing is validated or trimmed here.
     */
    public static void getCommitteeList(Context context, int menu_id, String organiz_code, String token, int page, int display, boolean showProgress,final ResultListener<CommitteeList> listener) {
        // The caller's showProgress becomes the second boolean, while the first is fixed at true.
        // The loading text comes from the layout_dialog_loading resource.
        ProgressSubscriber<CommitteeList> subscriber = new ProgressSubscriber<>(context, new SubscriberListener<CommitteeList>() {
            @Override
            public void onNext(CommitteeList bean) {
                // The literal-first comparison sends a null error to the failure branch rather
                // than throwing here.
                if ("0".equals(bean.getError())) {
                    listener.onSuccess(bean);
                } else {
                    // Integer.valueOf throws NumberFormatException for a null or non-numeric
                    // error, so onFailure is skipped in that case.
                    listener.onFailure(Integer.valueOf(bean.getError()), bean.getMsg());
                }
            }

            @Override
            public void onError(int code, String msg) {
                listener.onFailure(code, msg);
            }
        }, true, showProgress, context.getString(R.string.layout_dialog_loading));
        // The request is issued only after the subscriber exists; for example page 2 with display
        // 10 reaches HttpMethods as 2 and 10 unchanged.
        HttpMethods.Method.get().getCommitteeList(menu_id, organiz_code, token, page, display, subscriber);
    }
}
