/*
 * Holds one page of search results and sends the search request. getSearchList passes the search
 * text, page and display to HttpMethods with a ProgressSubscriber, and no token, unlike most
 * requests here. Each row identifies an article by menu_id and article_id and carries its title,
 * images, creation time and browse count. myCount arrives alongside the rows. The subscriber's
 * onNext decides between the caller's onSuccess and onFailure.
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
 * 搜索列表
 */
public class SearchList {

    private String msg;
    /**
     * myCount is delivered separately from row, and nothing here ties it to row.size().
     */
    private int myCount;
    private String error;
    private List<SearchItem> row;

    /**
     * Reports through listener: onSuccess when error is "0", onFailure otherwise.
     */
    public static void getSearchList(Context context, String search, int page, int display, boolean isShow, final ResultListener<SearchList> listener) {
        // listener must be final so the anonymous SubscriberListener can capture it. The
        // subscriber is built before the request so that it can receive the result.
        ProgressSubscriber<SearchList> subscriber = new ProgressSubscriber<SearchList>(context, new SubscriberListener<SearchList>() {
            @Override
            public void onNext(SearchList searchList) {
                if ("0".equals(searchList.getError())) {
                    listener.onSuccess(searchList);
                } else {
                    // For example, error "7" leads to onFailure(7, msg); any error other than "0"
                    // must be numeric text.
                    listener.onFailure(Integer.valueOf(searchList.getError()), searchList.getMsg());
                }
            }

            @Override
            public void onError(int code, String msg) {
                listener.onFailure(code, msg);
            }
        }, true, isShow, context.getString(R.string.layout_dialog_loading));
        // search, page and display are forwarded untouched; no range check is made on page or
        // display here.
        HttpMethods.Method.get().getSearchList(search, page, display, subscriber);
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getMyCount() {
        return myCount;
    }

    public void setMyCount(int myCount) {
        this.myCount = myCount;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public List<SearchItem> getRow() {
        return row;
    }

    public void setRow(List<SearchItem> row) {
        this.row = row;
    }

    public static class SearchItem {
        private int menu_id;
        private int article_id;
        private String title;
        private String images;
        /**
         * create_time is a long with no unit stated here; any formatting is left to callers.
         */
        private long create_time;
        private int browse_number;

        public int getMenu_id() {
            return menu_id;
        }

        public void setMenu_id(int menu_id) {
            this.menu_id = menu_id;
        }

        public int getArticle_id() {
            return article_id;
        }

        public void setArticle_id(int article_id) {
            this.article_id = article_id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getImages() {
            return images;
        }

        public void setImages(String images) {
            this.images = images;
        }

        public long getCreate_time() {
            return create_time;
        }

        public void setCreate_time(long create_time) {
            this.create_time = create_time;
        }

        public int getBrowse_number() {
            return browse_number;
        }

        public void setBrowse_number(int browse_number) {
            this.browse_number = browse_number;
        }
    }
}
