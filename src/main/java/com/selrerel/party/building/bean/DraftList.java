/*
 * Models a paged list of drafts and fetches it for a token and information type. getDraftList
 * wraps the caller's listener in a ProgressSubscriber and hands it, with token,
 * information_type_id, page and display, to HttpMethods. In onNext an error of "0" routes the
 * whole DraftList to onSuccess, and any other error is parsed into the int code for onFailure.
 * onError forwards the request's own code to that same onFailure. Each DraftItem carries a publish
 * flag that must be given at construction.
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
 * Paged draft list with the same error convention. Its counters default to 0 and row to null.
 */
public class DraftList {

    private String msg;

    /**
     * Defaults to 0 when the response omits it, like myCount and page.
     */
    private int total;

    private int myCount;

    /**
     * Holds the drafts of the requested page and is null unless set.
     */
    private List<DraftItem> row;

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

    public List<DraftItem> getRow() {
        return row;
    }

    public void setRow(List<DraftItem> row) {
        this.row = row;
    }

    /**
     * One draft entry. is_publish is the only value the constructor requires.
     */
    public static class DraftItem {
        private String type_name;
        private int send_information_id;
        private int information_type_id;
        /**
         * A long, so values beyond the int range fit. It is stored as given, with no unit
         * conversion here.
         */
        private long create_time;
        private String content;
        private String title;
        /**
         * Also set by the constructor, so it holds the constructor's value until setIs_publish
         * changes it.
         */
        private boolean is_publish;

        /**
         * The getter takes the bean "is" prefix on top of the field name is_publish, giving
         * isIs_publish.
         */
        public boolean isIs_publish() {
            return is_publish;
        }

        public void setIs_publish(boolean is_publish) {
            this.is_publish = is_publish;
        }

        /**
         * This is the only declared constructor, so Java adds no no-argument one. Every DraftItem
         * must be built with an is_publish value.
         */
        public DraftItem(boolean is_publish) {
            this.is_publish = is_publish;
        }

        public String getType_name() {
            return type_name;
        }

        public void setType_name(String type_name) {
            this.type_name = type_name;
        }

        public int getInformation_type_id() {
            return information_type_id;
        }

        public void setInformation_type_id(int information_type_id) {
            this.information_type_id = information_type_id;
        }

        public long getCreate_time() {
            return create_time;
        }

        public void setCreate_time(long create_time) {
            this.create_time = create_time;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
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

    /**
     * 获取草稿列表
     */
public static void getDraftList(Context context, String token, int information_type_id, int page, int display, boolean showProgress,final ResultListener<DraftList> listener) {
        // The anonymous listener reads listener at callback time, which is why the parameter is
        // final. showProgress is passed as the second boolean.
        ProgressSubscriber<DraftList> subscriber = new ProgressSubscriber<>(context, new SubscriberListener<DraftList>() {
            @Override
            public void onNext(DraftList bean) {
                if ("0".equals(bean.getError())) {
                    // onSuccess receives the whole DraftList, so callers read row, total and page
                    // from it.
                    listener.onSuccess(bean);
                } else {
                    // Integer.valueOf throws for a null or non-numeric error, so that case never
                    // reaches onFailure.
                    listener.onFailure(Integer.valueOf(bean.getError()), bean.getMsg());
                }
            }

            @Override
            public void onError(int code, String msg) {
                // Transport failures skip the error parsing in onNext and keep their own code.
                listener.onFailure(code, msg);
            }
        }, true, showProgress, context.getString(R.string.layout_dialog_loading));
        // Arguments are forwarded in the order token, information_type_id, page, display. Swapping
        // page and display would still compile, since both are int.
        HttpMethods.Method.get().getDraftList(token, information_type_id, page, display, subscriber);
    }
}
