/*
 * Holds a server reply that lists categories (status text, message and a list of ClassifyItem
 * rows) and offers three static requests that return it for different listings. Both the outer
 * class and its rows are Serializable with fixed serialVersionUID values, so instances can go
 * wherever Java serialization is used. Every request builds a ProgressSubscriber with the
 * loading-dialog text and passes it, with the token and a menu id where one is taken, to the
 * shared HttpMethods instance. The reply is then sorted: error "0" goes to onSuccess, other error
 * text is converted to an int for onFailure alongside msg, and subscriber-reported errors are
 * forwarded as they arrive.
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
 * 获取上下报分类
 */
public class DownUpClassify implements Serializable{
    /**
     * A fixed value keeps serialized instances readable while the fields stay compatible; changing
     * it makes earlier serialized forms fail to load.
     */
    private static final long serialVersionUID = -801943731414406663L;
    private String msg;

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
     * Status text; only exactly "0" counts as success in the requests below.
     */
    private String error;

    /**
     * Category rows; an empty or absent list still reaches onSuccess when error is "0", so callers
     * must handle zero items.
     */
    private List<ClassifyItem> row;

    /**
     * One category row; it must be Serializable too, because writing the outer object also writes
     * each element of row.
     */
    public static class ClassifyItem implements Serializable{
        private static final long serialVersionUID = 1303740549056958600L;
        private String type_name;
        private int information_type_id;
        private int type;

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

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

    }

    /**
     * 获取分类列表
     */
    public static void getDownUpClassify(Context context, String token, int menuId,final ResultListener<DownUpClassify> listener) {
        ProgressSubscriber<DownUpClassify> subscriber = new ProgressSubscriber<>(context, new SubscriberListener<DownUpClassify>() {
            @Override
            public void onNext(DownUpClassify bean) {
                // Error "0" passes the whole bean to onSuccess; error "7" would give onFailure(7,
                // msg).
                if ("0".equals(bean.getError())) {
                    listener.onSuccess(bean);
                } else {
                    listener.onFailure(Integer.valueOf(bean.getError()), bean.getMsg());
                }
            }

            @Override
            public void onError(int code, String msg) {
                listener.onFailure(code, msg);
            }
        }, true, true, context.getString(R.string.layout_dialog_loading));
        // Token and menuId go straight through without checks, so a null token or a menuId of 0 is
        // sent as is.
        HttpMethods.Method.get().getDownUpClassify(token, menuId, subscriber);
    }

    /**
     * 获取管理分类列表
     */
    public static void getManagerClassify(Context context, String token, int menuId,final ResultListener<DownUpClassify> listener) {
        ProgressSubscriber<DownUpClassify> subscriber = new ProgressSubscriber<>(context, new SubscriberListener<DownUpClassify>() {
            @Override
            public void onNext(DownUpClassify bean) {
                if ("0".equals(bean.getError())) {
                    listener.onSuccess(bean);
                } else {
                    listener.onFailure(Integer.valueOf(bean.getError()), bean.getMsg());
                }
            }

            @Override
            public void onError(int code, String msg) {
                listener.onFailure(code, msg);
            }
        }, true, true, context.getString(R.string.layout_dialog_loading));
        // Takes the same arguments as getDownUpClassify but sends them to HttpMethods'
        // getManagerClassify request, with identical reply routing.
        HttpMethods.Method.get().getManagerClassify(token, menuId, subscriber);
    }

    /**
     * 获取草稿分类
     */
    public static void getDraftClassify(Context context, String token,final ResultListener<DownUpClassify> listener) {
        ProgressSubscriber<DownUpClassify> subscriber = new ProgressSubscriber<>(context, new SubscriberListener<DownUpClassify>() {
            @Override
            public void onNext(DownUpClassify bean) {
                if ("0".equals(bean.getError())) {
                    listener.onSuccess(bean);
                } else {
                    listener.onFailure(Integer.valueOf(bean.getError()), bean.getMsg());
                }
            }

            @Override
            public void onError(int code, String msg) {
                listener.onFailure(code, msg);
            }
        }, true, true, context.getString(R.string.layout_dialog_loading));
        // Only the token is sent; this request takes no menu id.
        HttpMethods.Method.get().getDraftClassify(token, subscriber);
    }
}
