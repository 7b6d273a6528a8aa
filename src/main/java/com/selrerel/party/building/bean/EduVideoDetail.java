/*
 * Loads one education video by articleId and carries the reply, which holds the video in row and
 * related videos in relate. getEduVideoDetail wraps the listener in a ProgressSubscriber and
 * passes it to HttpMethods.Method.get().getEduVideoDetail; unlike the audit and manager requests,
 * it sends no token. Error "0" means success, and any other error string is parsed to the integer
 * failure code.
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
 * 教育视频详情
 */
public class EduVideoDetail {

    private String msg;
    private String error;
    /**
     * The video itself, as a single Result.
     */
    private Result row;
    /**
     * Related videos reuse EduVideoList.EduVideoItem, so a change to that class also changes how
     * these entries are read.
     */
    private List<EduVideoList.EduVideoItem> relate;

    /**
     * Reports through listener: onSuccess when error is "0", onFailure otherwise.
     */
    public static void getEduVideoDetail(Context context, int articleId, final ResultListener<EduVideoDetail> listener) {
        ProgressSubscriber<EduVideoDetail> subscriber = new ProgressSubscriber<EduVideoDetail>(context, new SubscriberListener<EduVideoDetail>() {
            @Override
            public void onNext(EduVideoDetail eduVideoDetail) {
                // Comparing from the literal sends a null error to the else branch.
                if ("0".equals(eduVideoDetail.getError())) {
                    listener.onSuccess(eduVideoDetail);
                } else {
                    // error must hold a decimal integer here; for example "7" becomes code 7.
                    listener.onFailure(Integer.valueOf(eduVideoDetail.getError()), eduVideoDetail.getMsg());
                }
            }

            @Override
            public void onError(int code, String msg) {
                // Network-level failures arrive with their own code and skip the error parsing.
                listener.onFailure(code, msg);
            }
        }, true, true, context.getString(R.string.layout_dialog_loading));
        // articleId is forwarded unchanged, and no check is made that it is positive.
        HttpMethods.Method.get().getEduVideoDetail(articleId, subscriber);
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

    public List<EduVideoList.EduVideoItem> getRelate() {
        return relate;
    }

    public void setRelate(List<EduVideoList.EduVideoItem> relate) {
        this.relate = relate;
    }

    /**
     * The video record: title, video, source and the file and share fields are strings kept as
     * received, and browse_number is an int count.
     */
    public static class Result {
        private String title;
        private String video;
        private int browse_number;
        private String source;
        private String file_url;
        private String file_name;
        private String share_url;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getVideo() {
            return video;
        }

        public void setVideo(String video) {
            this.video = video;
        }

        public int getBrowse_number() {
            return browse_number;
        }

        public void setBrowse_number(int browse_number) {
            this.browse_number = browse_number;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public String getFile_url() {
            return file_url;
        }

        public void setFile_url(String file_url) {
            this.file_url = file_url;
        }

        public String getFile_name() {
            return file_name;
        }

        public void setFile_name(String file_name) {
            this.file_name = file_name;
        }

        public String getShare_url() {
            return share_url;
        }

        public void setShare_url(String share_url) {
            this.share_url = share_url;
        }
    }
}
