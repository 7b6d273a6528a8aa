/*
 * Loads one party member's record by partyMemberId for the holder of token and carries the reply.
 * getPartyMemberInfo wraps the listener in a ProgressSubscriber, always passing true where the
 * list requests pass isShow, and hands it to HttpMethods.Method.get().getPartyMemberInfo. The
 * status string error picks the callback: "0" gives onSuccess with the whole reply, and any other
 * value is parsed into the integer failure code. The member's details sit in one Result object
 * made of strings and int codes.
 */
package com.selrerel.party.building.bean;

import android.content.Context;

import com.briletra.http.ProgressSubscriber;
import com.briletra.http.listener.SubscriberListener;
import com.selrerel.party.building.R;
import com.selrerel.party.building.callback.HttpMethods;
import com.selrerel.party.building.callback.ResultListener;

/**
 * 党员信息填报详情
 */
public class PartyMemberInfo {

    private String msg;
    /**
     * Text status. On failure Integer.valueOf converts it, so it must be a decimal integer; for
     * example "8" yields code 8.
     */
    private String error;
    /**
     * One Result object, matching the single partyMemberId in the request.
     */
    private Result row;

    /**
     * Reports through listener: onSuccess when error is "0", onFailure otherwise.
     */
    public static void getPartyMemberInfo(Context context, String token, int partyMemberId, final ResultListener<PartyMemberInfo> listener) {
        ProgressSubscriber<PartyMemberInfo> subscriber = new ProgressSubscriber<PartyMemberInfo>(context, new SubscriberListener<PartyMemberInfo>() {
            @Override
            public void onNext(PartyMemberInfo partyMemberInfo) {
                // Comparing from the literal sends a null error to the else branch.
                if ("0".equals(partyMemberInfo.getError())) {
                    listener.onSuccess(partyMemberInfo);
                } else {
                    listener.onFailure(Integer.valueOf(partyMemberInfo.getError()), partyMemberInfo.getMsg());
                }
            }

            @Override
            public void onError(int code, String msg) {
                // Network-level failures arrive with their own code and message and skip the
                // parsing.
                listener.onFailure(code, msg);
            }
        }, true, true, context.getString(R.string.layout_dialog_loading));
        // token and partyMemberId go to the request unchanged, and neither is checked here.
        HttpMethods.Method.get().getPartyMemberInfo(token, partyMemberId, subscriber);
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

    /**
     * The member record. Text fields are kept exactly as received, and the int fields are codes
     * whose labels are not defined anywhere in this class, so code that shows them needs its own
     * mapping.
     */
    public static class Result {
        private String real_name;
        private String party_branch;
        /**
         * Stored as a String, so leading zeros or letters in the number are kept as sent.
         */
        private String identity_card_number;
        /**
         * An int code that stays 0 until setSex is called; no labels for its values are given
         * here.
         */
        private int sex;
        private int nation;
        /**
         * A String, not a long like create_time in the other replies, so it is not parsed or
         * validated here.
         */
        private String brithday;
        /**
         * Like sex and nation, an int code that stays 0 until setEducation is called.
         */
        private int education;
        private int person_category;
        /**
         * join_party_date and become_formal_date are text dates, kept in whatever form the reply
         * uses.
         */
        private String join_party_date;
        private String become_formal_date;
        /**
         * post, party_state, party_duty and admin_duty are int codes, and none of them is
         * range-checked by its setter.
         */
        private int post;
        /**
         * phone and telephone are two separate strings, and neither is formatted or checked here.
         */
        private String phone;
        private String telephone;
        private String address;
        private int party_state;
        /**
         * Kept as an int rather than a boolean, so values other than 0 and 1 pass through
         * unchanged.
         */
        private int islost_member;
        /**
         * lost_date, flow_date and input_date are strings that are not parsed, and each stays null
         * until its setter runs.
         */
        private String lost_date;
        /**
         * isoutgoing_member and isinput_member are ints like islost_member, not booleans.
         */
        private int isoutgoing_member;
        private String outgoing_flow;
        private String flow_date;
        /**
         * A name string kept apart from standby_phone; the setters do not require both to be set.
         */
        private String standby_contacts;
        private String standby_phone;
        private int party_duty;
        private int admin_duty;
        private int isinput_member;
        private String input_date;
        private String social_organiz;
        /**
         * native_place, stratum and social_organiz are strings rather than int codes, so no
         * mapping applies to them.
         */
        private String native_place;
        private String stratum;
        private String title; // 职称

        public String getReal_name() {
            return real_name;
        }

        public void setReal_name(String real_name) {
            this.real_name = real_name;
        }

        public String getParty_branch() {
            return party_branch;
        }

        public void setParty_branch(String party_branch) {
            this.party_branch = party_branch;
        }

        public String getIdentity_card_number() {
            return identity_card_number;
        }

        public void setIdentity_card_number(String identity_card_number) {
            this.identity_card_number = identity_card_number;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public int getNation() {
            return nation;
        }

        public void setNation(int nation) {
            this.nation = nation;
        }

        public String getBrithday() {
            return brithday;
        }

        public void setBrithday(String brithday) {
            this.brithday = brithday;
        }

        public int getEducation() {
            return education;
        }

        public void setEducation(int education) {
            this.education = education;
        }

        public int getPerson_category() {
            return person_category;
        }

        public void setPerson_category(int person_category) {
            this.person_category = person_category;
        }

        public String getJoin_party_date() {
            return join_party_date;
        }

        public void setJoin_party_date(String join_party_date) {
            this.join_party_date = join_party_date;
        }

        public String getBecome_formal_date() {
            return become_formal_date;
        }

        public void setBecome_formal_date(String become_formal_date) {
            this.become_formal_date = become_formal_date;
        }

        public int getPost() {
            return post;
        }

        public void setPost(int post) {
            this.post = post;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getTelephone() {
            return telephone;
        }

        public void setTelephone(String telephone) {
            this.telephone = telephone;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public int getParty_state() {
            return party_state;
        }

        public void setParty_state(int party_state) {
            this.party_state = party_state;
        }

        public int getIslost_member() {
            return islost_member;
        }

        public void setIslost_member(int islost_member) {
            this.islost_member = islost_member;
        }

        public String getLost_date() {
            return lost_date;
        }

        public void setLost_date(String lost_date) {
            this.lost_date = lost_date;
        }

        public int getIsoutgoing_member() {
            return isoutgoing_member;
        }

        public void setIsoutgoing_member(int isoutgoing_member) {
            this.isoutgoing_member = isoutgoing_member;
        }

        public String getOutgoing_flow() {
            return outgoing_flow;
        }

        public void setOutgoing_flow(String outgoing_flow) {
            this.outgoing_flow = outgoing_flow;
        }

        public String getFlow_date() {
            return flow_date;
        }

        public void setFlow_date(String flow_date) {
            this.flow_date = flow_date;
        }

        public String getStandby_contacts() {
            return standby_contacts;
        }

        public void setStandby_contacts(String standby_contacts) {
            this.standby_contacts = standby_contacts;
        }

        public String getStandby_phone() {
            return standby_phone;
        }

        public void setStandby_phone(String standby_phone) {
            this.standby_phone = standby_phone;
        }

        public int getParty_duty() {
            return party_duty;
        }

        public void setParty_duty(int party_duty) {
            this.party_duty = party_duty;
        }

        public int getAdmin_duty() {
            return admin_duty;
        }

        public void setAdmin_duty(int admin_duty) {
            this.admin_duty = admin_duty;
        }

        public int getIsinput_member() {
            return isinput_member;
        }

        public void setIsinput_member(int isinput_member) {
            this.isinput_member = isinput_member;
        }

        public String getInput_date() {
            return input_date;
        }

        public void setInput_date(String input_date) {
            this.input_date = input_date;
        }

        public String getSocial_organiz() {
            return social_organiz;
        }

        public void setSocial_organiz(String social_organiz) {
            this.social_organiz = social_organiz;
        }

        public String getNative_place() {
            return native_place;
        }

        public void setNative_place(String native_place) {
            this.native_place = native_place;
        }

        public String getStratum() {
            return stratum;
        }

        public void setStratum(String stratum) {
            this.stratum = stratum;
        }

        public String getTitle() {
            return title;
        }
    }
}
