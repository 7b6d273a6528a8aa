package com.selrerel.party.building.bean;

import android.content.Context;

import com.briletra.http.ProgressSubscriber;
import com.selrerel.party.building.R;
import com.selrerel.party.building.callback.HttpMethods;
import com.selrerel.party.building.callback.ResultListener;
import com.briletra.http.listener.SubscriberListener;

import java.util.Map;

/**
 * Response body shared by every call below. Each static helper builds a new ProgressSubscriber per
 * request. An error of "0" goes to onSuccess. Any other error goes to onFailure with error parsed
 * as an int, and transport errors are passed on unchanged.
 */
public class Operate {

    private String error;
    private String msg;
    /**
     * row is declared as Object, so this class fixes no shape for it; each caller decides how to
     * read whatever was set.
     */
    private Object row;

    /**
     * Requests a code for username through verify. The progress text here is a literal
     * rather than a string resource.
     */
    public static void verify(Context context, String username, final ResultListener<Operate> listener){

        // The subscriber has to exist before the request call below, because it is passed in as
        // the receiver of the response.
        ProgressSubscriber<Operate> subscriber = new ProgressSubscriber<>(context, new SubscriberListener<Operate>() {
            @Override
            public void onNext(Operate operate) {

                // Writing "0".equals(...) keeps a null error from throwing here. Only the exact
                // text "0" counts as success, so "00" goes to onFailure with code 0.
                if ("0".equals(operate.getError())){
                    listener.onSuccess(operate);
                } else {
                    // error must be decimal integer text. "1001" yields onFailure(1001, msg),
                    // while null, " 0" or non-numeric text makes Integer.valueOf throw
                    // NumberFormatException before the listener is called.
                    listener.onFailure(Integer.valueOf(operate.getError()), operate.getMsg());
                }
            }

            @Override
            public void onError(int code, String message) {
                // Transport failures share onFailure with server-reported ones, so the listener
                // sees only a code and a message either way.
                listener.onFailure(code, message);
            }
        }, true, true, "正在发送验证码...");


        // get is reached through Method, the name of HttpMethods' Kotlin companion object, because
        // it is called from Java.
        HttpMethods.Method.get().verify(username, subscriber);
    }

    /**
     * Same flow and literal progress text as verify, but the code is requested through
     * verifyBind, not verify.
     */
    public static void verifyBind(Context context, String username, final ResultListener<Operate> listener){

        ProgressSubscriber<Operate> subscriber = new ProgressSubscriber<>(context, new SubscriberListener<Operate>() {
            @Override
            public void onNext(Operate operate) {

                if ("0".equals(operate.getError())){
                    listener.onSuccess(operate);
                } else {
                    listener.onFailure(Integer.valueOf(operate.getError()), operate.getMsg());
                }
            }

            @Override
            public void onError(int code, String message) {
                listener.onFailure(code, message);
            }
        }, true, true, "正在发送验证码...");


        HttpMethods.Method.get().verifyBind(username, subscriber);
    }


    /**
     * Forwards username, code and openId to bindPhone in that order. Success is decided only by
     * error being "0".
     */
    public static void bindPhone(Context context, String username, String code, String openId, final ResultListener<Operate> listener){

        ProgressSubscriber<Operate> subscriber = new ProgressSubscriber<>(context, new SubscriberListener<Operate>() {
            @Override
            public void onNext(Operate operate) {

                if ("0".equals(operate.getError())){
                    listener.onSuccess(operate);
                } else {
                    listener.onFailure(Integer.valueOf(operate.getError()), operate.getMsg());
                }
            }

            @Override
            public void onError(int code, String message) {
                listener.onFailure(code, message);
            }
        }, true, true, "正在绑定...");

        HttpMethods.Method.get().bindPhone(username, code, openId, subscriber);
    }

    /**
     * forgetPass and changePass use string_revamp_ing as progress text; the other submit calls use
     * string_submit_ing.
     */
    public static void forgetPass(Context context, String phone, String code, String password, final ResultListener<Operate> listener){

        ProgressSubscriber<Operate> subscriber = new ProgressSubscriber<>(context, new SubscriberListener<Operate>() {
            @Override
            public void onNext(Operate operate) {

                if ("0".equals(operate.getError())){
                    listener.onSuccess(operate);
                } else {
                    listener.onFailure(Integer.valueOf(operate.getError()), operate.getMsg());
                }
            }

            @Override
            public void onError(int code, String message) {
                listener.onFailure(code, message);
            }
        }, true, true, context.getString(R.string.string_revamp_ing));

        HttpMethods.Method.get().forgetPass(phone, password, code, subscriber);
    }

    /**
     * The arguments go to changePass as current password, new password, then user id. The user id
     * comes last here, unlike most methods in this class.
     */
    public static void changePass(Context context, String mCurrPass, String mNewPass, String user_id, final ResultListener<Operate> listener){

        ProgressSubscriber<Operate> subscriber = new ProgressSubscriber<>(context, new SubscriberListener<Operate>() {
            @Override
            public void onNext(Operate operate) {

                if ("0".equals(operate.getError())){
                    listener.onSuccess(operate);
                } else {
                    listener.onFailure(Integer.valueOf(operate.getError()), operate.getMsg());
                }
            }

            @Override
            public void onError(int code, String message) {
                listener.onFailure(code, message);
            }
        }, true, true, context.getString(R.string.string_revamp_ing));

        HttpMethods.Method.get().changePass(mCurrPass, mNewPass, user_id, subscriber);
    }


    public static void publishDownUp(Context context, String user_id, String party_organiz_id, String employee_id, String article_content, int article_type, final ResultListener<Operate> listener){

        ProgressSubscriber<Operate> subscriber = new ProgressSubscriber<>(context, new SubscriberListener<Operate>() {
            @Override
            public void onNext(Operate operate) {

                if ("0".equals(operate.getError())){
                    listener.onSuccess(operate);
                } else {
                    listener.onFailure(Integer.valueOf(operate.getError()), operate.getMsg());
                }
            }

            @Override
            public void onError(int code, String message) {
                listener.onFailure(code, message);
            }
        }, true, true, context.getString(R.string.string_submit_ing));

        HttpMethods.Method.get().publishDownUp(user_id, party_organiz_id, employee_id, article_content, article_type, subscriber);
    }


    public static void approval(Context context, String user_id, int id, int isPass, String isvouch, final ResultListener<Operate> listener){

        ProgressSubscriber<Operate> subscriber = new ProgressSubscriber<>(context, new SubscriberListener<Operate>() {
            @Override
            public void onNext(Operate operate) {

                if ("0".equals(operate.getError())){
                    listener.onSuccess(operate);
                } else {
                    listener.onFailure(Integer.valueOf(operate.getError()), operate.getMsg());
                }
            }

            @Override
            public void onError(int code, String message) {
                listener.onFailure(code, message);
            }
        }, true, true, context.getString(R.string.string_submit_ing));

        HttpMethods.Method.get().approval(user_id, id, isPass, isvouch, subscriber);
    }


    /**
     * users and the String arguments are handed to approvalVerify as given; nothing here checks
     * them for null or empty.
     */
    public static void approvalVerify(Context context, String user_id, int id, int isPass, Map<String, Object> users, String party_organiz_id, String employee_id, String reason, String action, String certificate, final ResultListener<Operate> listener){

        ProgressSubscriber<Operate> subscriber = new ProgressSubscriber<>(context, new SubscriberListener<Operate>() {
            @Override
            public void onNext(Operate operate) {

                if ("0".equals(operate.getError())){
                    listener.onSuccess(operate);
                } else {
                    listener.onFailure(Integer.valueOf(operate.getError()), operate.getMsg());
                }
            }

            @Override
            public void onError(int code, String message) {
                listener.onFailure(code, message);
            }
        }, true, true, context.getString(R.string.string_submit_ing));

        HttpMethods.Method.get().approvalVerify(user_id, id, isPass, users, party_organiz_id, employee_id, reason, action, certificate, subscriber);
    }


    /**
     * Despite its name, this calls approvalMassage on HttpMethods, passing is_later_approval then
     * employee_join_party_info_id.
     */
    public static void verifyWorkInfo(Context context, String user_id, int is_later_approval, int employee_join_party_info_id, final ResultListener<Operate> listener){

        ProgressSubscriber<Operate> subscriber = new ProgressSubscriber<>(context, new SubscriberListener<Operate>() {
            @Override
            public void onNext(Operate operate) {

                if ("0".equals(operate.getError())){
                    listener.onSuccess(operate);
                } else {
                    listener.onFailure(Integer.valueOf(operate.getError()), operate.getMsg());
                }
            }

            @Override
            public void onError(int code, String message) {
                listener.onFailure(code, message);
            }
        }, true, true, context.getString(R.string.string_submit_ing));

        HttpMethods.Method.get().approvalMassage(user_id, is_later_approval, employee_join_party_info_id, subscriber);
    }

    /**
     * This calls verifyWorkInfo, not an HttpMethods method named approvalMassage; id and status go
     * through in that order.
     */
    public static void approvalMassage(Context context, String user_id, int id, int status, final ResultListener<Operate> listener){

        ProgressSubscriber<Operate> subscriber = new ProgressSubscriber<>(context, new SubscriberListener<Operate>() {
            @Override
            public void onNext(Operate operate) {

                if ("0".equals(operate.getError())){
                    listener.onSuccess(operate);
                } else {
                    listener.onFailure(Integer.valueOf(operate.getError()), operate.getMsg());
                }
            }

            @Override
            public void onError(int code, String message) {
                listener.onFailure(code, message);
            }
        }, true, true, context.getString(R.string.string_submit_ing));

        HttpMethods.Method.get().verifyWorkInfo(user_id, id, status, subscriber);
    }

    public static void auditMassage(Context context, String user_id, int id, int isPass, final ResultListener<Operate> listener){

        ProgressSubscriber<Operate> subscriber = new ProgressSubscriber<>(context, new SubscriberListener<Operate>() {
            @Override
            public void onNext(Operate operate) {

                if ("0".equals(operate.getError())){
                    listener.onSuccess(operate);
                } else {
                    listener.onFailure(Integer.valueOf(operate.getError()), operate.getMsg());
                }
            }

            @Override
            public void onError(int code, String message) {
                listener.onFailure(code, message);
            }
        }, true, true, context.getString(R.string.string_submit_ing));

        HttpMethods.Method.get().auditMassage(user_id, id, isPass, subscriber);
    }

    public static void opinions(Context context, String user_id, String opinion, final ResultListener<Operate> listener){

        ProgressSubscriber<Operate> subscriber = new ProgressSubscriber<>(context, new SubscriberListener<Operate>() {
            @Override
            public void onNext(Operate operate) {

                if ("0".equals(operate.getError())){
                    listener.onSuccess(operate);
                } else {
                    listener.onFailure(Integer.valueOf(operate.getError()), operate.getMsg());
                }
            }

            @Override
            public void onError(int code, String message) {
                listener.onFailure(code, message);
            }
        }, true, true, context.getString(R.string.string_submit_ing));

        HttpMethods.Method.get().opinions(user_id, opinion, subscriber);
    }

    /**
     * This calls unReadNotice. id is a String here, while most other ids in this class are int.
     */
    public static void unReadNotice(Context context, String user_id, String id, int status, final ResultListener<Operate> listener){

        ProgressSubscriber<Operate> subscriber = new ProgressSubscriber<>(context, new SubscriberListener<Operate>() {
            @Override
            public void onNext(Operate operate) {

                if ("0".equals(operate.getError())){
                    listener.onSuccess(operate);
                } else {
                    listener.onFailure(Integer.valueOf(operate.getError()), operate.getMsg());
                }
            }

            @Override
            public void onError(int code, String message) {
                listener.onFailure(code, message);
            }
        }, true, true, context.getString(R.string.string_submit_ing));

        HttpMethods.Method.get().unReadNotice(user_id, id, status, subscriber);
    }


    public static void publishWork(Context context, String user_id, int workplan_id, String workplan_name, String workplan_content, String file_path, int is_interparty, final ResultListener<Operate> listener){

        ProgressSubscriber<Operate> subscriber = new ProgressSubscriber<>(context, new SubscriberListener<Operate>() {
            @Override
            public void onNext(Operate operate) {

                if ("0".equals(operate.getError())){
                    listener.onSuccess(operate);
                } else {
                    listener.onFailure(Integer.valueOf(operate.getError()), operate.getMsg());
                }
            }

            @Override
            public void onError(int code, String message) {
                listener.onFailure(code, message);
            }
        }, true, true, context.getString(R.string.string_submit_ing));

        HttpMethods.Method.get().publishWork(user_id, workplan_id, workplan_name, workplan_content, file_path, is_interparty, subscriber);
    }


    /**
     * The long positional list must match the publishVerify signature exactly. Adjacent String
     * parameters can be swapped without any compile error.
     */
    public static void publishVerify(Context context, String user_id, int employee_id, String userInfo, String userEducation, String userJoinInfo, String train_situation, String reward_punishment, String vouchInfoStr, String certificateInfo, String discipline_work, String interview, String log, final ResultListener<Operate> listener){

        ProgressSubscriber<Operate> subscriber = new ProgressSubscriber<>(context, new SubscriberListener<Operate>() {
            @Override
            public void onNext(Operate operate) {

                if ("0".equals(operate.getError())){
                    listener.onSuccess(operate);
                } else {
                    listener.onFailure(Integer.valueOf(operate.getError()), operate.getMsg());
                }
            }

            @Override
            public void onError(int code, String message) {
                listener.onFailure(code, message);
            }
        }, true, true, context.getString(R.string.string_submit_ing));

        HttpMethods.Method.get().publishVerify(user_id, employee_id, userInfo, userEducation, userJoinInfo, train_situation, reward_punishment, vouchInfoStr, certificateInfo, discipline_work, interview, log, subscriber);

    }


    public static void noticePayment(Context context, String user_id, String pay_type_id, String pay_type, final ResultListener<Operate> listener){

        ProgressSubscriber<Operate> subscriber = new ProgressSubscriber<>(context, new SubscriberListener<Operate>() {
            @Override
            public void onNext(Operate operate) {

                if ("0".equals(operate.getError())){
                    listener.onSuccess(operate);
                } else {
                    listener.onFailure(Integer.valueOf(operate.getError()), operate.getMsg());
                }
            }

            @Override
            public void onError(int code, String message) {
                listener.onFailure(code, message);
            }
        }, true, true, context.getString(R.string.string_submit_ing));

        HttpMethods.Method.get().noticePayment(user_id, pay_type_id, pay_type, subscriber);

    }


    /**
     * Forwards 32 values positionally in the same order as received. Neighbouring ints, such as
     * party_branch_id, party_group_id and party_branch_position_id, compile fine if swapped.
     */
    public static void submitPartyMemberInfo(Context context, String user_id, int user_party_id, String user_head, String employee_user_name, String user_idcard, int employee_user_sex, int employee_mingzu, String employee_he_original_place, int nation_id, int education_id, String graduated_school, String professional, int professional_id, String employee_job, String employee_unit_name, String employee_unit_phone, int employee_zhiwuname, int employee_zhicheng_id, String employee_birthday, int marital_status, String employee_transfer_time, String join_way, String join_at_time, String party_name, int party_branch_id, int party_group_id, int party_branch_position_id, String employee_now_address, String employee_native_place, String employee_mobile, String employee_mobile_phone, String employee_email, final ResultListener<Operate> listener){

        ProgressSubscriber<Operate> subscriber = new ProgressSubscriber<>(context, new SubscriberListener<Operate>() {
            @Override
            public void onNext(Operate operate) {

                if ("0".equals(operate.getError())){
                    listener.onSuccess(operate);
                } else {
                    listener.onFailure(Integer.valueOf(operate.getError()), operate.getMsg());
                }
            }

            @Override
            public void onError(int code, String message) {
                listener.onFailure(code, message);
            }
        }, true, true, context.getString(R.string.string_submit_ing));

        HttpMethods.Method.get().submitPartyMemberInfo(user_id, user_party_id, user_head, employee_user_name, user_idcard, employee_user_sex, employee_mingzu, employee_he_original_place, nation_id, education_id, graduated_school, professional, professional_id, employee_job, employee_unit_name, employee_unit_phone, employee_zhiwuname, employee_zhicheng_id, employee_birthday, marital_status, employee_transfer_time, join_way, join_at_time, party_name, party_branch_id, party_group_id, party_branch_position_id, employee_now_address, employee_native_place, employee_mobile, employee_mobile_phone, employee_email, subscriber);

    }


    /**
     * Forwards 22 values positionally. The six counts from employee_count to employee_minority are
     * consecutive ints, so a swap is silent. is_build goes out as an int.
     */
    public static void submitOrganizeInfo(Context context, String user_id, int parent_id, String code, int organiz_type, String environment, int is_build, int employee_count, int employee_old_member, int employee_party_number, int employee_young_member, int employee_female_number, int employee_minority, String party_organiz_name, String party_organiz_secretary, String party_organiz_linkman, String party_linkman_phone, String party_instructor, String party_instructor_phone, int isdelete, String party_instructor_email, String social_organiz_name, String social_organiz_code, final ResultListener<Operate> listener){

        ProgressSubscriber<Operate> subscriber = new ProgressSubscriber<>(context, new SubscriberListener<Operate>() {
            @Override
            public void onNext(Operate operate) {

                if ("0".equals(operate.getError())){
                    listener.onSuccess(operate);
                } else {
                    listener.onFailure(Integer.valueOf(operate.getError()), operate.getMsg());
                }
            }

            @Override
            public void onError(int code, String message) {
                listener.onFailure(code, message);
            }
        }, true, true, context.getString(R.string.string_submit_ing));

        HttpMethods.Method.get().submitOrganizeInfo(user_id, parent_id, code, organiz_type, environment, is_build, employee_count, employee_old_member, employee_party_number, employee_young_member, employee_female_number, employee_minority, party_organiz_name, party_organiz_secretary, party_organiz_linkman, party_linkman_phone, party_instructor, party_instructor_phone, isdelete, party_instructor_email, social_organiz_name, social_organiz_code, subscriber);

    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getRow() {
        return row;
    }

    public void setRow(Object row) {
        this.row = row;
    }

    /**
     * Returns null if never set; the callbacks above compare with "0".equals, which tolerates
     * that.
     */
    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
