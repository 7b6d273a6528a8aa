/*
 * Fetches one page of education videos and carries the reply. getEduVideoList wraps the listener
 * in a ProgressSubscriber, forwarding isShow and the loading text, then passes it with eduTypeId
 * and the paging values to HttpMethods.Method.get().getEduVideoList. Error "0" gives onSuccess,
 * and any other error string is parsed into the integer failure code. EduVideoItem is also the
 * element type of EduVideoDetail.relate.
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
 * 教育视频列表
 */
public class EduVideoList {

    private String msg;
    /**
     * Count carried with the page of rows.
     */
    private int myCount;
    /**
     * Text status. On failure Integer.valueOf converts it, so it must be a decimal integer; for
     * example "6" gives code 6.
     */
    private String error;
    private List<EduVideoItem> row;

    /**
     * The videos of one education type (eduTypeId). Reports through listener: onSuccess when
     * error is "0", onFailure otherwise.
     */
    public static void getEduVideoList(Context context, int eduTypeId, int page, int pageSize, boolean isShow, final ResultListener<EduVideoList> listener) {
        ProgressSubscriber<EduVideoList> subscriber = new ProgressSubscriber<EduVideoList>(context, new SubscriberListener<EduVideoList>() {
            @Override
            public void onNext(EduVideoList eduVideoList) {
                // A null error fails this literal-first check and takes the else branch.
                if ("0".equals(eduVideoList.getError())) {
                    listener.onSuccess(eduVideoList);
                } else {
                    listener.onFailure(Integer.valueOf(eduVideoList.getError()), eduVideoList.getMsg());
                }
            }

            @Override
            public void onError(int code, String msg) {
                // Network-level failures carry their own code and skip the parsing.
                listener.onFailure(code, msg);
            }
        }, true, isShow, context.getString(R.string.layout_dialog_loading));
        // page and pageSize are sent as given, and no range check is made here.
        HttpMethods.Method.get().getEduVideoList(eduTypeId, page, pageSize, subscriber);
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

    public List<EduVideoItem> getRow() {
        return row;
    }

    public void setRow(List<EduVideoItem> row) {
        this.row = row;
    }

    /**
     * One video entry, shared with EduVideoDetail.relate, so adding or renaming a field affects
     * both replies.
     */
    public static class EduVideoItem {
        private int article_id;
        private String title;
        private String images;
        private int browse_number;
        private long create_time;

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

        public int getBrowse_number() {
            return browse_number;
        }

        public void setBrowse_number(int browse_number) {
            this.browse_number = browse_number;
        }

        public long getCreate_time() {
            return create_time;
        }

        public void setCreate_time(long create_time) {
            this.create_time = create_time;
        }
    }
}
