/*
 * Each static method here wraps one server operation that returns only a status: it builds a
 * ProgressSubscriber, passes it with the arguments to the matching HttpMethods call, and routes
 * the reply to a ResultListener. Every method applies the same rule in onNext. An error of "0"
 * sends the whole Operate to onSuccess, and any other error is parsed with Integer.valueOf and
 * sent with msg to onFailure. Transport errors reach onFailure unchanged through onError. The
 * instance fields hold the reply itself, so one class is both the response type and the request
 * helper. No static state is kept, so the methods can be called in any order.
 */
package com.selrerel.party.building.bean;

import android.content.Context;

import com.briletra.http.ProgressSubscriber;
import com.selrerel.party.building.R;
import com.selrerel.party.building.callback.HttpMethods;
import com.selrerel.party.building.callback.ResultListener;
import com.briletra.http.listener.SubscriberListener;

import java.util.Map;

public class Operate {

    /**
     * Status string that every onNext here checks; any value other than "0" becomes onFailure's
     * int code, so it must be numeric text.
     */
    private String error;
    /**
     * Message passed to onFailure next to a non-"0" error; the success path never reads it.
     */
    private String msg;
    /**
     * Untyped payload exposed only through getRow as Object, so a caller that needs its contents
     * must cast it itself.
     */
    private Object row;

    /**
     * Requests a code for username through verify. The progress text here is a literal
     * rather than a string resource.
     */
    public static void verify(Context context, String username, final ResultListener<Operate> listener){

        // The subscriber is built before the request because HttpMethods delivers the reply into
        // it; the two true flags and the progress text go to ProgressSubscriber unchanged.
        ProgressSubscriber<Operate> subscriber = new ProgressSubscriber<>(context, new SubscriberListener<Operate>() {
            @Override
            public void onNext(Operate operate) {

                // Writing "0".equals(...) rather than getError().equals("0") keeps a null error
                // from throwing here; a null then falls to the else branch, where
                // Integer.valueOf(null) throws NumberFormatException.
                if ("0".equals(operate.getError())){
                    listener.onSuccess(operate);
                } else {
                    // Example: error "1003" with msg "expired" becomes onFailure(1003, "expired"),
                    // while error "abc" throws NumberFormatException inside onNext and the
                    // listener is not called.
                    listener.onFailure(Integer.valueOf(operate.getError()), operate.getMsg());
                }
            }

            @Override
            public void onError(int code, String message) {
                // code and message come from ProgressSubscriber's own error path, so listeners get
                // server codes and transport codes through the same onFailure and cannot tell them
                // apart by the call alone.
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

        // Built exactly as in verify, so a change to the reply handling has to be made in both
        // places and in every other method of this class.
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
     * Forwards token, phone and phoneCode to bindPhone in that order. Success is decided only by
     * error being "0".
     */
    public static void bindPhone(Context context, String token, String phone, String phoneCode, final ResultListener<Operate> listener){

        // The progress text is again a literal here, while the methods from forgetPass onward read
        // theirs from string resources.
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

        HttpMethods.Method.get().bindPhone(token, phone, phoneCode, subscriber);
    }

    /**
     * Shows string_revamp_ing while it runs; the caller gets back only the status Operate, with
     * row as an untyped Object.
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
                // Inside this anonymous class the int parameter code hides forgetPass's String
                // code, so the listener gets the error code, not the code argument.
                listener.onFailure(code, message);
            }
        }, true, true, context.getString(R.string.string_revamp_ing));

        HttpMethods.Method.get().forgetPass(phone, password, code, subscriber);
    }

    /**
     * The token goes first, then the current password and the new one, as changePass takes them.
     */
    public static void changePass(Context context, String token, String password, String newpassword, final ResultListener<Operate> listener){

        // changePass shares string_revamp_ing with forgetPass; every later method uses
        // string_submit_ing.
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

        HttpMethods.Method.get().changePass(token, password, newpassword, subscriber);
    }


    /**
     * Forwards token, title, content, receive_person and transmit_id in that order; transmit_id is
     * an int with no range check, so zero or a negative value reaches HttpMethods as is.
     */
    public static void publishDownUp(Context context, String token, String title, String content, String receive_person, int transmit_id, final ResultListener<Operate> listener){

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

        HttpMethods.Method.get().publishDownUp(token, title, content, receive_person, transmit_id, subscriber);
    }


    /**
     * reason is forwarded whatever type is, so nothing here requires a reason for any particular
     * type value.
     */
    public static void approval(Context context, String token, int send_information_id, int type, String reason, final ResultListener<Operate> listener){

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

        HttpMethods.Method.get().approval(token, send_information_id, type, reason, subscriber);
    }


    /**
     * addParam and the String arguments are handed to approvalVerify as given; nothing here checks
     * them for null or empty.
     */
    public static void approvalVerify(Context context, String token, int charge_audit_id, int state, Map<String, Object> addParam, String pretrial_refuse_reason, String frist_notice, String final_notice, String pretrial_notice, String apply_regsiter, final ResultListener<Operate> listener){

        // Same subscriber as the other methods; the ten request values reach only the HttpMethods
        // call below, never the listener.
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

        HttpMethods.Method.get().approvalVerify(token, charge_audit_id, state, addParam, pretrial_refuse_reason, frist_notice, final_notice, pretrial_notice, apply_regsiter, subscriber);
    }


    /**
     * Sends type for the work item work_information_id through HttpMethods.verifyWorkInfo.
     */
    public static void verifyWorkInfo(Context context, String token, int work_information_id, int type, final ResultListener<Operate> listener){

        // verifyWorkInfo, approvalMassage and auditMassage all take (token, int, int), so calling
        // the wrong one of the three still compiles.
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

        // The second and third ints are forwarded in their parameter order, work_information_id
        // before type; swapping them is silent because both are int.
        HttpMethods.Method.get().verifyWorkInfo(token, work_information_id, type, subscriber);
    }

    /**
     * Sends type for the approval message work_information_id through HttpMethods.approvalMassage.
     */
    public static void approvalMassage(Context context, String token, int work_information_id, int type, final ResultListener<Operate> listener){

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

        // Although it is named like verifyWorkInfo's id, work_information_id here goes to a
        // separate HttpMethods endpoint, approvalMassage.
        HttpMethods.Method.get().approvalMassage(token, work_information_id, type, subscriber);
    }

    /**
     * article_id comes before type, and both are ints, so the order at the call site decides which
     * is which.
     */
    public static void auditMassage(Context context, String token, int article_id, int type, final ResultListener<Operate> listener){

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

        HttpMethods.Method.get().auditMassage(token, article_id, type, subscriber);
    }

    /**
     * suggest_info is a single String, forwarded with no length or empty check.
     */
    public static void opinions(Context context, String token, String suggest_info, final ResultListener<Operate> listener){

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

        HttpMethods.Method.get().opinions(token, suggest_info, subscriber);
    }

    /**
     * This calls unReadNotice. user_id is a String here, while most other ids in this class are int.
     */
    public static void unReadNotice(Context context, String token, String user_id, int send_information_id, final ResultListener<Operate> listener){

        // Even though this call concerns read status, it shows string_submit_ing like the submit
        // methods.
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

        HttpMethods.Method.get().unReadNotice(token, user_id, send_information_id, subscriber);
    }


    /**
     * images is one String, so any set of images must already be joined by the caller into
     * whatever form publishWork expects; ispublish is forwarded as an int without checks.
     */
    public static void publishWork(Context context, String token, int work_information_id, String title, String content, String images, int ispublish, final ResultListener<Operate> listener){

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

        HttpMethods.Method.get().publishWork(token, work_information_id, title, content, images, ispublish, subscriber);
    }


    /**
     * Apart from token and old_id, all eleven values are Strings, including commit_time and
     * material_number, so neither is parsed or validated here and neighbours can be swapped
     * silently.
     */
    public static void publishVerify(Context context, String token, int old_id, String organiz_code, String title, String commit_time, String apply_person, String material_name, String material_type, String material_number, String content, String file_url, String file_name, final ResultListener<Operate> listener){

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

        HttpMethods.Method.get().publishVerify(token, old_id, organiz_code, title, commit_time, apply_person, material_name, material_type, material_number, content, file_url, file_name, subscriber);

    }


    /**
     * party_money is a String, so no numeric parsing or rounding happens here; the amount reaches
     * noticePayment exactly as typed.
     */
    public static void noticePayment(Context context, String token, String party_money, String code, final ResultListener<Operate> listener){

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
                // As in forgetPass, the int code here hides the outer String code, so onFailure
                // receives the error code, not the payment code.
                listener.onFailure(code, message);
            }
        }, true, true, context.getString(R.string.string_submit_ing));

        HttpMethods.Method.get().noticePayment(token, party_money, code, subscriber);

    }


    /**
     * Forwards 32 values positionally in the same order as received. Neighbouring ints, such as
     * party_duty, admin_duty and isinput_member, compile fine if swapped.
     */
    public static void submitPartyMemberInfo(Context context, String token, int party_member_id, String real_name, String party_branch, String identity_card_number, int sex, int nation, String brithday, int education, int person_category, String join_party_date, String become_formal_date, int post, String phone, String telephone, String address, int party_state, int islost_member, String lost_date, int isoutgoing_member, String outgoing_flow, String flow_date, String standby_contacts, String standby_phone, int party_duty, int admin_duty, int isinput_member, String input_date, String social_organiz, String native_place, String stratum, String title, final ResultListener<Operate> listener){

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

        // The order must match HttpMethods.submitPartyMemberInfo parameter for parameter, so a new
        // field has to be added at the same position in this signature, in this call and at each
        // caller.
        HttpMethods.Method.get().submitPartyMemberInfo(token, party_member_id, real_name, party_branch, identity_card_number, sex, nation, brithday, education, person_category, join_party_date, become_formal_date, post, phone, telephone, address, party_state, islost_member, lost_date, isoutgoing_member, outgoing_flow, flow_date, standby_contacts, standby_phone, party_duty, admin_duty, isinput_member, input_date, social_organiz, native_place, stratum, title, subscriber);

    }


    /**
     * Forwards 22 values positionally. The seven counts from employee_count to employee_minority are
     * consecutive ints, so a swap is silent.
     */
    public static void submitOrganizeInfo(Context context, String token, int social_organiz_id, String social_organiz_name, int social_organiz_type, String social_organiz_code, int employee_count, int employee_party_number, int employee_female_number, int employee_young_member, int employee_old_member, int employee_democratic_number, int employee_minority, String isbuild_organiz, String party_instructor, String party_instructor_phone, String party_instructor_email, String up_organiz_name, String party_organiz_name, int organiz_type, String party_organiz_secretary, String party_organiz_linkman, String party_linkman_phone, final ResultListener<Operate> listener){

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

        // Positional like the call above; the order must match HttpMethods.submitOrganizeInfo
        // exactly, and isbuild_organiz goes as a String, not an int.
        HttpMethods.Method.get().submitOrganizeInfo(token, social_organiz_id, social_organiz_name, social_organiz_type, social_organiz_code, employee_count, employee_party_number, employee_female_number, employee_young_member, employee_old_member, employee_democratic_number, employee_minority, isbuild_organiz, party_instructor, party_instructor_phone, party_instructor_email, up_organiz_name, party_organiz_name, organiz_type, party_organiz_secretary, party_organiz_linkman, party_linkman_phone, subscriber);

    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Returns the payload as Object, so the caller decides what type to cast it to.
     */
    public Object getRow() {
        return row;
    }

    public void setRow(Object row) {
        this.row = row;
    }

    /**
     * Returns the raw status string with no default, so compare it as "0".equals(getError()) the
     * way onNext does.
     */
    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
