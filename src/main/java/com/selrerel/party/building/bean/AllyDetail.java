/*
 * Fetches the detail of one alliance and holds the response: an introduction, a share_url and a
 * row list of AllyItem entries. getAllyDetail sends the token and organziId through
 * HttpMethods.Method.get().getAllyDetail, using a ProgressSubscriber. An error value of "0" goes
 * to listener.onSuccess, any other value goes to onFailure as a parsed int with msg, and request
 * errors go to onFailure unchanged.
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
 * 联盟详情
 */
public class AllyDetail {

    private String msg;
    private String error;
    private String introduction;
    /**
     * Uses the shared top-level AllyItem, the same element type that AllyList and BasicList use.
     */
    private List<AllyItem> row;
    private String share_url;


    public static void getAllyDetail(Context context, String token, String organziId, final ResultListener<AllyDetail> listener) {
        ProgressSubscriber<AllyDetail> subscriber = new ProgressSubscriber<AllyDetail>(context, new SubscriberListener<AllyDetail>() {
            @Override
            public void onNext(AllyDetail allyDetail) {
                // Only the exact string "0" is success; null or any other value takes the failure
                // branch.
                if ("0".equals(allyDetail.getError())) {
                    listener.onSuccess(allyDetail);
                } else {
                    // error is parsed with Integer.valueOf, so it must be a decimal integer string
                    // to become the onFailure code.
                    listener.onFailure(Integer.valueOf(allyDetail.getError()), allyDetail.getMsg());
                }
            }

            @Override
            public void onError(int code, String msg) {
                listener.onFailure(code, msg);
            }
        }, true, true, context.getString(R.string.layout_dialog_loading));
        // The call returns at once; the outcome arrives later in onNext or onError above.
        HttpMethods.Method.get().getAllyDetail(token, organziId, subscriber);
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public List<AllyItem> getRow() {
        return row;
    }

    public void setRow(List<AllyItem> row) {
        this.row = row;
    }
}
