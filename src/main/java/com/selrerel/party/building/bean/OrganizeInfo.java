/*
 * Loads one organisation record and carries the reply. getOrganizeInfo builds a
 * ProgressSubscriber, asks HttpMethods for the record by token and code, and passes the reply to a
 * ResultListener. It succeeds only when error is "0" and otherwise reports the parsed error code
 * with msg. The nested Result type holds the organisation's fields, many named like the parameters
 * of Operate.submitOrganizeInfo, so a loaded record lines up with what that method sends.
 */
package com.selrerel.party.building.bean;

import android.content.Context;

import com.briletra.http.ProgressSubscriber;
import com.selrerel.party.building.R;
import com.selrerel.party.building.callback.HttpMethods;
import com.selrerel.party.building.callback.ResultListener;
import com.briletra.http.listener.SubscriberListener;

public class OrganizeInfo {

    /**
     * Unlike Operate, whose row is an untyped Object, the payload here is typed as Result, so
     * callers read fields without casting.
     */
    private Result row;
    /**
     * "0" means success; any other value must be numeric text because it is turned into
     * onFailure's int code.
     */
    private String error;
    private String msg;

    /**
     * Loads one organisation for token and code. layout_dialog_loading is passed to
     * ProgressSubscriber as its text.
     */
    public static void getOrganizeInfo(Context context, String token, String code, final ResultListener<OrganizeInfo> listener){

        // The text shown while loading comes from string resources, so it follows the app's
        // locale.
        ProgressSubscriber<OrganizeInfo> subscriber = new ProgressSubscriber<>(context, new SubscriberListener<OrganizeInfo>() {
            @Override
            public void onNext(OrganizeInfo organizeInfo) {

                // A null error skips this branch without throwing, because "0" is the receiver of
                // equals.
                if ("0".equals(organizeInfo.getError())){
                    listener.onSuccess(organizeInfo);
                } else {
                    // Example: error "2" with msg "not found" becomes onFailure(2, "not found");
                    // an error that is null or not numeric throws NumberFormatException here and
                    // the listener is not called.
                    listener.onFailure(Integer.valueOf(organizeInfo.getError()), organizeInfo.getMsg());
                }
            }

            @Override
            public void onError(int code, String message) {
                listener.onFailure(code, message);
            }
        }, true, true, context.getString(R.string.layout_dialog_loading));

        // code is forwarded unchecked, so an empty or null code goes to the request as is.
        HttpMethods.Method.get().getOrganizeInfo(token, code, subscriber);

    }


    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Returns the nested record; it is null whenever no row was set on this object.
     */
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
     * static, so a Result can be created without an enclosing OrganizeInfo, unlike OrganizeList's
     * inner OrganizeItem.
     */
    public static class Result{

        private String party_instructor;

        /**
         * Same name and type as the code that getOrganizeInfo takes.
         */
        private String code;
        /**
         * isbuild_organiz is a String here, as submitOrganizeInfo sends it.
         */
        private String isbuild_organiz;
        private String party_instructor_phone;
        private String party_organiz_name;
        /**
         * The employee counts are ints, the same types that submitOrganizeInfo sends, so a value
         * can be copied back without conversion.
         */
        private int employee_female_number;
        private int employee_old_member;
        private int employee_democratic_number;
        private String party_instructor_email;
        private int employee_young_member;
        private String social_organiz_code;
        private String up_organiz_name;
        private int employee_party_number;
        private String party_organiz_linkman;
        private String party_organiz_secretary;
        /**
         * An int, so it defaults to 0 when never set and cannot tell a missing value from a real
         * zero; the same holds for every int field here.
         */
        private int employee_count;
        /**
         * A long, the only field of that type, so values beyond int range fit; nothing here turns
         * it into a date.
         */
        private long create_time;
        private int social_organiz_type;
        private int employee_minority;
        private String party_linkman_phone;
        private String social_organiz_name;
        /**
         * user_id is an int here, while unReadNotice takes a user_id as a String.
         */
        private int user_id;
        /**
         * An int with no named values in this class, so its meaning rests with whatever sets it.
         */
        private int isdelete;
        /**
         * Same name and int type as the social_organiz_id parameter of Operate.submitOrganizeInfo.
         */
        private int social_organiz_id;
        /**
         * An int here and in submitOrganizeInfo, while social_organiz_type is a separate int
         * field.
         */
        private int organiz_type;

        public String getParty_instructor() {
            return party_instructor;
        }

        public void setParty_instructor(String party_instructor) {
            this.party_instructor = party_instructor;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getIsbuild_organiz() {
            return isbuild_organiz;
        }

        public void setIsbuild_organiz(String isbuild_organiz) {
            this.isbuild_organiz = isbuild_organiz;
        }

        public String getParty_instructor_phone() {
            return party_instructor_phone;
        }

        public void setParty_instructor_phone(String party_instructor_phone) {
            this.party_instructor_phone = party_instructor_phone;
        }

        public String getParty_organiz_name() {
            return party_organiz_name;
        }

        public void setParty_organiz_name(String party_organiz_name) {
            this.party_organiz_name = party_organiz_name;
        }

        public int getEmployee_female_number() {
            return employee_female_number;
        }

        public void setEmployee_female_number(int employee_female_number) {
            this.employee_female_number = employee_female_number;
        }

        public int getEmployee_old_member() {
            return employee_old_member;
        }

        public void setEmployee_old_member(int employee_old_member) {
            this.employee_old_member = employee_old_member;
        }

        public int getEmployee_democratic_number() {
            return employee_democratic_number;
        }

        public void setEmployee_democratic_number(int employee_democratic_number) {
            this.employee_democratic_number = employee_democratic_number;
        }

        public String getParty_instructor_email() {
            return party_instructor_email;
        }

        public void setParty_instructor_email(String party_instructor_email) {
            this.party_instructor_email = party_instructor_email;
        }

        public int getEmployee_young_member() {
            return employee_young_member;
        }

        public void setEmployee_young_member(int employee_young_member) {
            this.employee_young_member = employee_young_member;
        }

        public String getSocial_organiz_code() {
            return social_organiz_code;
        }

        public void setSocial_organiz_code(String social_organiz_code) {
            this.social_organiz_code = social_organiz_code;
        }

        public String getUp_organiz_name() {
            return up_organiz_name;
        }

        public void setUp_organiz_name(String up_organiz_name) {
            this.up_organiz_name = up_organiz_name;
        }

        public int getEmployee_party_number() {
            return employee_party_number;
        }

        public void setEmployee_party_number(int employee_party_number) {
            this.employee_party_number = employee_party_number;
        }

        public String getParty_organiz_secretary() {
            return party_organiz_secretary;
        }

        public void setParty_organiz_secretary(String party_organiz_secretary) {
            this.party_organiz_secretary = party_organiz_secretary;
        }

        public int getEmployee_count() {
            return employee_count;
        }

        public void setEmployee_count(int employee_count) {
            this.employee_count = employee_count;
        }

        /**
         * Returns the raw long unchanged; any formatting is left to the caller.
         */
        public long getCreate_time() {
            return create_time;
        }

        public void setCreate_time(long create_time) {
            this.create_time = create_time;
        }

        public int getSocial_organiz_type() {
            return social_organiz_type;
        }

        public void setSocial_organiz_type(int social_organiz_type) {
            this.social_organiz_type = social_organiz_type;
        }

        public int getEmployee_minority() {
            return employee_minority;
        }

        public void setEmployee_minority(int employee_minority) {
            this.employee_minority = employee_minority;
        }

        public String getParty_linkman_phone() {
            return party_linkman_phone;
        }

        public void setParty_linkman_phone(String party_linkman_phone) {
            this.party_linkman_phone = party_linkman_phone;
        }

        public String getSocial_organiz_name() {
            return social_organiz_name;
        }

        public void setSocial_organiz_name(String social_organiz_name) {
            this.social_organiz_name = social_organiz_name;
        }

        /**
         * Returns an int, so callers that pass it to Operate.unReadNotice must convert it to a
         * String first.
         */
        public int getUser_id() {
            return user_id;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }

        public String getParty_organiz_linkman() {
            return party_organiz_linkman;
        }

        public void setParty_organiz_linkman(String party_organiz_linkman) {
            this.party_organiz_linkman = party_organiz_linkman;
        }

        public int getIsdelete() {
            return isdelete;
        }

        public void setIsdelete(int isdelete) {
            this.isdelete = isdelete;
        }

        public int getSocial_organiz_id() {
            return social_organiz_id;
        }

        public void setSocial_organiz_id(int social_organiz_id) {
            this.social_organiz_id = social_organiz_id;
        }

        /**
         * Returns 0 when the field was never set, as for every int getter here.
         */
        public int getOrganiz_type() {
            return organiz_type;
        }

        public void setOrganiz_type(int organiz_type) {
            this.organiz_type = organiz_type;
        }
    }

}
