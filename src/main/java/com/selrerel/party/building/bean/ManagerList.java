/*
 * Holds one page of a manager list response and fetches it. getManagerList builds a
 * ProgressSubscriber whose listener turns each parsed ManagerList into either onSuccess or
 * onFailure on the caller's ResultListener. It then hands that subscriber to
 * HttpMethods.Method.get().getManagerList along with the token, ids and paging values. The outer
 * object carries the status pair msg and error, the counts total, myCount and page, and the
 * ManagerItem entries in row. Nothing is returned, so results arrive only through the listener.
 */
package com.selrerel.party.building.bean;

import android.content.Context;

import com.briletra.http.ProgressSubscriber;
import com.briletra.http.listener.SubscriberListener;
import com.selrerel.party.building.R;
import com.selrerel.party.building.callback.HttpMethods;
import com.selrerel.party.building.callback.ResultListener;

import java.util.List;

public class ManagerList {
    private String msg;
    /**
     * error is kept as a String and compared with "0"; any other value is parsed with
     * Integer.valueOf into the failure code, so it must be a decimal integer such as "1001".
     */
    private String error;
    private int total;
    private int myCount;
    private int page;
    /**
     * row starts as null and stays null unless the response fills it, because no default list is
     * created.
     */
    private List<ManagerItem> row;

    /**
     * Only showProgress is taken from the caller; the other ProgressSubscriber flag and the loading
     * text are fixed. The listener is called only from the subscriber's callbacks, never directly
     * by this method.
     */
    public static void getManagerList(Context context, String token, int typeId, int menuId, int page, int display, boolean showProgress, final ResultListener<ManagerList> listener) {
        ProgressSubscriber<ManagerList> subscriber = new ProgressSubscriber<>(context, new SubscriberListener<ManagerList>() {
            @Override
            public void onNext(ManagerList entity) {
                // error "0" means success
                if ("0".equals(entity.getError())) {
                    listener.onSuccess(entity);
                } else {
                    // Non-zero codes reach the caller as ints: error "1001" with msg "x" becomes
                    // onFailure(1001, "x"); the row list is not passed on in this case.
                    listener.onFailure(Integer.valueOf(entity.getError()), entity.getMsg());
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                // Failures reported by the subscriber itself arrive here with their own code, so
                // callers handle body errors and subscriber errors through the same onFailure.
                listener.onFailure(errorCode, msg);
            }
        }, true, showProgress, context.getString(R.string.layout_dialog_loading));
        // The request is sent only after the subscriber is fully built; page and display are
        // passed through with no range check here.
        HttpMethods.Method.get().getManagerList(token, typeId, menuId, page, display, subscriber);
    }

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

    public List<ManagerItem> getRow() {
        return row;
    }

    public void setRow(List<ManagerItem> row) {
        this.row = row;
    }

    /**
     * One row of the list. isread, hread, noread and isreply are plain ints, not booleans, so the
     * meaning of their values is left to the code that reads them.
     */
    public static class ManagerItem {
        private int isread;
        private int hread;
        private int noread;
        private int isreply;
        /**
         * create_time is a long; this class applies no unit or conversion to it.
         */
        private long create_time;
        private String title;
        private int send_information_id;

        public int getIsread() {
            return isread;
        }

        public void setIsread(int isread) {
            this.isread = isread;
        }

        public int getHread() {
            return hread;
        }

        public void setHread(int hread) {
            this.hread = hread;
        }

        public int getNoread() {
            return noread;
        }

        public void setNoread(int noread) {
            this.noread = noread;
        }

        public int getIsreply() {
            return isreply;
        }

        public void setIsreply(int isreply) {
            this.isreply = isreply;
        }

        public long getCreate_time() {
            return create_time;
        }

        public void setCreate_time(long create_time) {
            this.create_time = create_time;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getSend_information_id() {
            return send_information_id;
        }

        public void setSend_information_id(int send_information_id) {
            this.send_information_id = send_information_id;
        }
    }
}
