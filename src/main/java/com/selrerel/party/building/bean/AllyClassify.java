/*
 * Fetches an alliance-classification list for a menu id and holds the response. getAllyClassify
 * builds a ProgressSubscriber around a listener and passes it to
 * HttpMethods.Method.get().getAllyClassify. An error value of "0" goes to onSuccess, and any other
 * value goes to onFailure. AllyClassify and its nested ClassifyItem both implement Serializable
 * with fixed serialVersionUID values, so a whole response can be serialized together with its
 * rows.
 */
package com.selrerel.party.building.bean;

import android.content.Context;

import com.briletra.http.ProgressSubscriber;
import com.briletra.http.listener.SubscriberListener;
import com.selrerel.party.building.R;
import com.selrerel.party.building.callback.HttpMethods;
import com.selrerel.party.building.callback.ResultListener;

import java.io.Serializable;
import java.util.List;

/**
 * 联盟分类信息
 */
public class AllyClassify implements Serializable {
    /**
     * Changing this fixed id makes previously serialized AllyClassify data unreadable. Keeping it
     * lets compatible field changes still deserialize.
     */
    private static final long serialVersionUID = 1334313861314088097L;
    private String error;
    private String msg;
    private List<ClassifyItem> row;


    /**
     * Only menuId is sent; unlike the admit, detail and basic-detail fetchers, no token or
     * organization id is passed.
     */
    public static void getAllyClassify(Context context, int menuId, final ResultListener<AllyClassify> listener) {
        ProgressSubscriber<AllyClassify> subscriber = new ProgressSubscriber<AllyClassify>(context, new SubscriberListener<AllyClassify>() {
            @Override
            public void onNext(AllyClassify allyClassify) {
                // Success requires error to be exactly "0"; a null error fails this test without
                // throwing.
                if ("0".equals(allyClassify.getError())) {
                    listener.onSuccess(allyClassify);
                } else {
                    // Integer.valueOf needs error to be a decimal integer string to produce the
                    // code passed to onFailure.
                    listener.onFailure(Integer.valueOf(allyClassify.getError()), allyClassify.getMsg());
                }
            }

            @Override
            public void onError(int code, String msg) {
                // Request-level failures pass their code and message straight through.
                listener.onFailure(code, msg);
            }
        }, true, true, context.getString(R.string.layout_dialog_loading));
        HttpMethods.Method.get().getAllyClassify(menuId, subscriber);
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


    public List<ClassifyItem> getRow() {
        return row;
    }

    public void setRow(List<ClassifyItem> row) {
        this.row = row;
    }


    /**
     * ClassifyItem must stay Serializable; otherwise serializing an AllyClassify whose row
     * contains items fails with NotSerializableException.
     */
    public static class ClassifyItem implements Serializable {
        private static final long serialVersionUID = -2340709543892075164L;
        private String type_name;
        private int organiz_type_id;
        private String type_image;

        public String getType_name() {
            return type_name;
        }

        public void setType_name(String type_name) {
            this.type_name = type_name;
        }

        public int getOrganiz_type_id() {
            return organiz_type_id;
        }

        public void setOrganiz_type_id(int organiz_type_id) {
            this.organiz_type_id = organiz_type_id;
        }

        public String getType_image() {
            return type_image;
        }

        public void setType_image(String type_image) {
            this.type_image = type_image;
        }
    }
}
