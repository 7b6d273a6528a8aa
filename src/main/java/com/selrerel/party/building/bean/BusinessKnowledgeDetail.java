/*
 * Holds a server reply for a single article (a status code kept as text, a message and one Result
 * row) and offers two static calls that fetch such a reply. Each call wraps the caller's
 * ResultListener in a ProgressSubscriber that shows the loading-dialog string, then hands it to
 * the shared HttpMethods instance. The parsed reply is routed in onNext: an error field of exactly
 * "0" reaches onSuccess, and any other value is turned into an int and passed to onFailure with
 * msg. Errors the subscriber reports itself reach onFailure with their own code and message.
 */
package com.selrerel.party.building.bean;

import android.content.Context;

import com.briletra.http.ProgressSubscriber;
import com.briletra.http.listener.SubscriberListener;
import com.selrerel.party.building.R;
import com.selrerel.party.building.callback.HttpMethods;
import com.selrerel.party.building.callback.ResultListener;

public class BusinessKnowledgeDetail {
    private String msg;
    /**
     * Payload row; onFailure receives only a code and a message, so callers reach this object only
     * through onSuccess.
     */
    private Result row;
    /**
     * Status code kept as text; only the exact string "0" counts as success below, so "00" goes to
     * the failure path as Integer.valueOf("00"), which is 0.
     */
    private String error;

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
     * One article carried in row; its int fields stay 0 and its strings null unless the reply sets
     * them.
     */
    public static class Result{
        private int article_id;
        private String introduction;
        private String title;
        private String content;
        private String share_url;
        private int ischeck;

        public int getArticle_id() {
            return article_id;
        }

        public void setArticle_id(int article_id) {
            this.article_id = article_id;
        }

        public String getIntroduction() {
            return introduction;
        }

        public void setIntroduction(String introduction) {
            this.introduction = introduction;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getShare_url() {
            return share_url;
        }

        public void setShare_url(String share_url) {
            this.share_url = share_url;
        }

        public int getIscheck() {
            return ischeck;
        }

        public void setIscheck(int ischeck) {
            this.ischeck = ischeck;
        }
    }

    /**
     * Requests one article by menu_id and type through the shared HttpMethods instance. With error
     * "0" the whole bean goes to onSuccess; with error "12" onFailure gets 12 and msg.
     */
    public static void getBusinessKnowledgeDetail(Context context, int menu_id, int type,final ResultListener<BusinessKnowledgeDetail> listener) {
        ProgressSubscriber<BusinessKnowledgeDetail> subscriber = new ProgressSubscriber<>(context, new SubscriberListener<BusinessKnowledgeDetail>() {
            @Override
            public void onNext(BusinessKnowledgeDetail bean) {
                if ("0".equals(bean.getError())) {
                    listener.onSuccess(bean);
                } else {
                    // Integer.valueOf converts the text code into the int that onFailure expects.
                    listener.onFailure(Integer.valueOf(bean.getError()), bean.getMsg());
                }
            }

            @Override
            public void onError(int code, String msg) {
                // Codes and messages from the subscriber are forwarded unchanged, without looking
                // at any bean.
                listener.onFailure(code, msg);
            }
        }, true, true, context.getString(R.string.layout_dialog_loading));
        // The subscriber is built first because it carries both the dialog settings and the
        // listener routing; the request itself receives only the ids.
        HttpMethods.Method.get().getBusinessKnowledgeDetail(menu_id, type, subscriber);
    }

    /**
     * Same handling and loading text as getBusinessKnowledgeDetail, but no type is sent. The
     * result uses the same BusinessKnowledgeDetail type.
     */
    public static void getSynthesisDetail(Context context,int code,final ResultListener<BusinessKnowledgeDetail> listener){
        ProgressSubscriber<BusinessKnowledgeDetail> subscriber = new ProgressSubscriber<>(context, new SubscriberListener<BusinessKnowledgeDetail>() {
            @Override
            public void onNext(BusinessKnowledgeDetail bean) {
                if ("0".equals(bean.getError())) {
                    listener.onSuccess(bean);
                } else {
                    // Same conversion as in getBusinessKnowledgeDetail, so error "5" yields
                    // onFailure(5, msg).
                    listener.onFailure(Integer.valueOf(bean.getError()), bean.getMsg());
                }
            }

            @Override
            public void onError(int code, String msg) {
                listener.onFailure(code, msg);
            }
        }, true, true, context.getString(R.string.layout_dialog_loading));
        HttpMethods.Method.get().getSynthesisDetail(code, subscriber);
    }

}
