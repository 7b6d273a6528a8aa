/*
 * Response model for one article, with a static helper that fetches it by id. The helper passes
 * articleId and isParty to HttpMethods with a ProgressSubscriber that shows a loading text. It
 * maps the reply onto the ResultListener: error "0" goes to onSuccess, and anything else to
 * onFailure with the parsed code and msg. Unlike the approval helpers, it sends no token. row
 * carries title, source, content, share_url, and create_time as a long.
 */
package com.selrerel.party.building.bean;

import android.content.Context;

import com.briletra.http.ProgressSubscriber;
import com.briletra.http.listener.SubscriberListener;
import com.selrerel.party.building.R;
import com.selrerel.party.building.callback.HttpMethods;
import com.selrerel.party.building.callback.ResultListener;

/**
 * 文章详情
 */
public class ArticleDetail {

    private String msg;
    private String error;
    private Result row;

    /**
     * Reports through listener: onSuccess when error is "0", onFailure otherwise.
     */
    public static void getArticleDetail(Context context, int articleId, boolean isParty, final ResultListener<ArticleDetail> listener) {
        ProgressSubscriber<ArticleDetail> subscriber = new ProgressSubscriber<ArticleDetail>(context, new SubscriberListener<ArticleDetail>() {
            @Override
            public void onNext(ArticleDetail articleDetail) {
                // Success requires the exact string "0". For example, error "5" becomes
                // onFailure(5, msg).
                if ("0".equals(articleDetail.getError())) {
                    listener.onSuccess(articleDetail);
                } else {
                    listener.onFailure(Integer.valueOf(articleDetail.getError()), articleDetail.getMsg());
                }
            }

            @Override
            public void onError(int code, String msg) {
                // Errors that occur before any reply is parsed come here with the subscriber's
                // code and text.
                listener.onFailure(code, msg);
            }
        }, true, true, context.getString(R.string.layout_dialog_loading));
        // isParty is forwarded unchanged; HttpMethods decides what it does to the request.
        HttpMethods.Method.get().getArticleDetail(articleId, isParty, subscriber);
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
        private String title;
        private String source;
        private long create_time;
        private String content;
        private String share_url;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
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

        public String getShare_url() {
            return share_url;
        }

        public void setShare_url(String share_url) {
            this.share_url = share_url;
        }
    }
}
