/*
 * Collects the app's server calls here behind one singleton. Each public method puts its arguments
 * into a string-keyed map, picks one BuildingApi endpoint and hands the resulting Observable to
 * bind. bind runs the request on the io scheduler and delivers results and errors to the caller's
 * ProgressSubscriber on the Android main thread. No method returns data directly; the subscriber
 * is the only channel for the outcome. Apart from the singleton itself, the only state the calls
 * share is the stored user token read through Preference. upFile adds a step first: it compresses
 * the image with Tiny and builds and sends the multipart request only from inside the compression
 * callback.
 */
package com.selrerel.party.building.callback

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import com.briletra.http.ProgressSubscriber
import com.briletra.http.RetrofitClient
import com.selrerel.party.building.bean.AdmitList
import com.selrerel.party.building.bean.AllyClassify
import com.selrerel.party.building.bean.AllyDetail
import com.selrerel.party.building.bean.AllyList
import com.selrerel.party.building.bean.ApprovalMassageDetail
import com.selrerel.party.building.bean.ApprovalMassageList
import com.selrerel.party.building.bean.ArticleDetail
import com.selrerel.party.building.bean.ArticleList
import com.selrerel.party.building.bean.AuditMassageDetail
import com.selrerel.party.building.bean.AuditMassageList
import com.selrerel.party.building.bean.BasicDetail
import com.selrerel.party.building.bean.BasicList
import com.selrerel.party.building.bean.BusinessClassifyList
import com.selrerel.party.building.bean.BusinessKnowledgeDetail
import com.selrerel.party.building.bean.CefiroList
import com.selrerel.party.building.bean.CommitteeDetail
import com.selrerel.party.building.bean.CommitteeList
import com.selrerel.party.building.bean.DownUpClassify
import com.selrerel.party.building.bean.DraftList
import com.selrerel.party.building.bean.EduVideoDetail
import com.selrerel.party.building.bean.EduVideoList
import com.selrerel.party.building.bean.EducationList
import com.selrerel.party.building.bean.GroupMemberList
import com.selrerel.party.building.bean.Login
import com.selrerel.party.building.bean.ManagerDetail
import com.selrerel.party.building.bean.ManagerList
import com.selrerel.party.building.bean.MemberList
import com.selrerel.party.building.bean.Menu
import com.selrerel.party.building.bean.Operate
import com.selrerel.party.building.bean.OrganizeInfo
import com.selrerel.party.building.bean.OrganizeList
import com.selrerel.party.building.bean.ParentOrganiz
import com.selrerel.party.building.bean.PartyMemberInfo
import com.selrerel.party.building.bean.PartyMemberList
import com.selrerel.party.building.bean.PaymentList
import com.selrerel.party.building.bean.PaymentMemberList
import com.selrerel.party.building.bean.SearchList
import com.selrerel.party.building.bean.StatsClassify
import com.selrerel.party.building.bean.SystemMassageList
import com.selrerel.party.building.bean.UnReadList
import com.selrerel.party.building.bean.UpApp
import com.selrerel.party.building.bean.UpFile
import com.selrerel.party.building.bean.VerifyDetail
import com.selrerel.party.building.bean.VerifyList
import com.selrerel.party.building.bean.VerifySchedule
import com.selrerel.party.building.bean.WorkDetail
import com.selrerel.party.building.bean.WorkList
import com.selrerel.party.building.bean.WorkerDetail
import com.selrerel.party.building.bean.WorkerList
import com.selrerel.party.building.manager.Preference
import com.zxy.tiny.callback.FileCallback

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

import java.io.File
import java.util.HashMap

/**
 * The private constructor means the only instance is the one the companion creates. Every public
 * method returns Unit and reports only through the ProgressSubscriber it is given. Most methods
 * take the token as an argument and send that rather than the stored user_token.
 */
class HttpMethods private constructor() {

    /**
     * The service is taken from RetrofitClient for each request, so a changed BASE_URL is used by
     * the next request.
     */
    private val httpService: BuildingApi? get() = RetrofitClient.getInstance().retrofit.create(BuildingApi::class.java)

    /**
     * Backed by the Preference delegate under Preference.USER_TOKEN, so each read goes through the
     * delegate's getValue, and an unset value yields the empty default. Within this class only
     * getGroupMemberList sends it to the server.
     */
    val user_token: String by Preference(Preference.preferenceName, Preference.USER_TOKEN, "")

    /**
     * Builds the login map with fixed "type" and "os" entries next to phone, password and cid. The
     * map mixes String and Int values, so it is a Map<String, Any>. If the service or the returned
     * Observable is null, ?.let skips bind, and the subscriber then gets no callback at all; the
     * same holds for every call below.
     */
    fun login(phone: String, password: String, cid: String, subscriber: ProgressSubscriber<Login>) { httpService?.loginByPhone(mapOf("phone" to phone, "password" to password, "type" to "0", "os" to 2, "cid" to cid))?.let { bind(it, subscriber) } }

    /**
     * Sends only the phone number. Nothing is checked locally, so an empty string goes to the
     * server as is.
     */
    fun verify(phone: String, subscriber: ProgressSubscriber<Operate>) { httpService?.sendPhoneCode(mapOf("phone" to phone))?.let { bind(it, subscriber) } }

    /**
     * Has the same map shape as verify and differs only in the endpoint, sendBindPhoneCode.
     */
    fun verifyBind(phone: String, subscriber: ProgressSubscriber<Operate>) { httpService?.sendBindPhoneCode(mapOf("phone" to phone))?.let { bind(it, subscriber) } }

    /**
     * The phone argument is sent under the key "newPhone", not "phone", so the server field name
     * differs from the parameter name.
     */
    fun bindPhone(token: String, phone: String, phoneCode: String, subscriber: ProgressSubscriber<Operate>) { httpService?.bindPhone(mapOf("newPhone" to phone, "token" to token, "phoneCode" to phoneCode))?.let { bind(it, subscriber) } }

    /**
     * Sends no token; the request carries only phone, the new password and phoneCode.
     */
    fun forgetPass(phone: String, password: String, phoneCode: String, subscriber: ProgressSubscriber<Operate>) { httpService?.forgetPassword(mapOf("phone" to phone, "password" to password, "phoneCode" to phoneCode))?.let { bind(it, subscriber) } }

    /**
     * Sends both the current password and newpassword with the token, and the client does not
     * compare or check them against each other.
     */
    fun changePass(token: String, password: String, newpassword: String, subscriber: ProgressSubscriber<Operate>) { httpService?.updatePassword(mapOf("token" to token, "password" to password, "newpassword" to newpassword))?.let { bind(it, subscriber) } }

    /**
     * menu_id is a String here, while several later menu calls take an Int. Either way it goes
     * into the map unchanged.
     */
    fun getMenu(menu_id: String, subscriber: ProgressSubscriber<Menu>) { httpService?.listMenus(mapOf("menu_id" to menu_id))?.let { bind(it, subscriber) } }

    /**
     * page and display go into the map unchanged with no range check, so a 0 or negative value
     * reaches the server as given. The same holds for every paged call below.
     */
    fun getArticleList(menu_id: String, page: Int, display: Int, subscriber: ProgressSubscriber<ArticleList>) { httpService?.listArticles(mapOf("menu_id" to menu_id, "page" to page, "display" to display))?.let { bind(it, subscriber) } }

    /**
     * Both branches send the same single-key map and deliver ArticleDetail; only the endpoint
     * changes.
     */
    fun getArticleDetail(article_id: Int, isParty: Boolean, subscriber: ProgressSubscriber<ArticleDetail>) {
        // Choosing the endpoint works like this: getArticleDetail(12, true, s) calls
        // getPartyBuildingDetail with {article_id=12}, while false would send the same map to
        // getArticleDetail.
        if (isParty) {
            httpService?.getPartyBuildingDetail(mapOf("article_id" to article_id))?.let { bind(it, subscriber) }
        } else {
            httpService?.getArticleDetail(mapOf("article_id" to article_id))?.let { bind(it, subscriber) }
        }
    }

    /**
     * menu_id and type are both Int here, whereas getWorkerDetail sends the same two keys to
     * getDutyDetail.
     */
    fun getBusinessKnowledgeDetail(menu_id: Int, type: Int, subscriber: ProgressSubscriber<BusinessKnowledgeDetail>) { httpService?.getMenuDetail(mapOf("menu_id" to menu_id, "type" to type))?.let { bind(it, subscriber) } }

    /**
     * Sends only "code" and parses the reply as BusinessKnowledgeDetail, the same result type that
     * getBusinessKnowledgeDetail uses for a different endpoint.
     */
    fun getSynthesisDetail(code: Int, subscriber: ProgressSubscriber<BusinessKnowledgeDetail>) { httpService?.getOrganizDetail(mapOf("code" to code))?.let { bind(it, subscriber) } }

    /**
     * menu_id is the only key and no token is sent. getCommitteeList, by contrast, sends the token
     * together with organiz_code and paging.
     */
    fun getCommitteeDetail(menu_id: Int, subscriber: ProgressSubscriber<CommitteeDetail>) { httpService?.getCommitteeDetail(mapOf("menu_id" to menu_id))?.let { bind(it, subscriber) } }

    /**
     * menu_id is sent as a String and the paging values as given. The reply is a WorkerList, and
     * getWorkerDetail fetches a single entry by menu_id and type.
     */
    fun getWorkerList(menu_id: String, page: Int, display: Int, subscriber: ProgressSubscriber<WorkerList>) { httpService?.listTeamPersons(mapOf("menu_id" to menu_id, "page" to page, "display" to display))?.let { bind(it, subscriber) } }

    fun getWorkerDetail(menu_id: Int, type: Int, subscriber: ProgressSubscriber<WorkerDetail>) { httpService?.getDutyDetail(mapOf("menu_id" to menu_id, "type" to type))?.let { bind(it, subscriber) } }

//    +++++微范列表+++++
    fun getCefiroList(menu_id: String, page: Int, display: Int, subscriber: ProgressSubscriber<CefiroList>) { httpService?.listExamples(mapOf("menu_id" to menu_id, "page" to page, "display" to display))?.let { bind(it, subscriber) } }

//    +++++联盟机关+++++
    fun getAllyClassify(menu_id: Int, subscriber: ProgressSubscriber<AllyClassify>) { httpService?.listOrganizTypes(mapOf("menu_id" to menu_id))?.let { bind(it, subscriber) } }

    /**
     * Only organiz_type_id is sent, with no token and no paging. getBasicList sends the same key
     * plus a search string and paging.
     */
    fun getAllyList(organiz_type_id: Int, subscriber: ProgressSubscriber<AllyList>) { httpService?.listJoinOrganizs(mapOf("organiz_type_id" to organiz_type_id))?.let { bind(it, subscriber) } }

    //    +++++基础机关列表+++++
    fun getBasicList(organiz_type_id: Int, search: String, page: Int, display: Int, subscriber: ProgressSubscriber<BasicList>) { httpService?.listTypeOrganizs(mapOf("organiz_type_id" to organiz_type_id, "search" to search, "page" to page, "display" to display))?.let { bind(it, subscriber) } }

    //    +++++基础机关详情+++++
    fun getBasicDetail(organiz_code: String, subscriber: ProgressSubscriber<BasicDetail>) { httpService?.getBasicOrganizDetail(mapOf("code" to organiz_code))?.let { bind(it, subscriber) } }

    //    +++++联盟机关详情+++++
    fun getAllyDetail(token: String, organiz_code: String, subscriber: ProgressSubscriber<AllyDetail>) { httpService?.getJoinOrganizDetail(mapOf("token" to token, "code" to organiz_code))?.let { bind(it, subscriber) } }

    /**
     * All five values go into one map, and no defaults are filled in here, so an empty
     * organiz_code or token is sent as an empty string.
     */
    fun getCommitteeList(menu_id: Int, organiz_code: String, token: String, page: Int, display: Int, subscriber: ProgressSubscriber<CommitteeList>) { httpService?.listJointPartyMembers(mapOf("menu_id" to menu_id, "organiz_code" to organiz_code, "token" to token, "page" to page, "display" to display))?.let { bind(it, subscriber) } }

    //    +++++工作工作动态+++++
    fun getWorkList(token: String, type_id: Int, page: Int, display: Int, subscriber: ProgressSubscriber<WorkList>) { httpService?.listPublishedWork(mapOf("token" to token, "type_id" to type_id, "page" to page, "display" to display))?.let { bind(it, subscriber) } }

    //    +++++工作工作草稿+++++
    fun getWorkDraftList(token: String, page: Int, display: Int, subscriber: ProgressSubscriber<WorkList>) { httpService?.listWorkDrafts(mapOf("token" to token, "page" to page, "display" to display))?.let { bind(it, subscriber) } }

    //    +++++未读列表;
    fun getUnReadList(token: String, isManager: Boolean, information_id: Int, page: Int, display: Int, subscriber: ProgressSubscriber<UnReadList>) {
        // isManager picks both the endpoint and the key under which information_id is sent.
        if (isManager) {
            // Manager path: information_id is sent as send_information_id, the same key that
            // unReadNotice and getManagerDetail use.
            httpService?.listUnreadTransmitPersons(mapOf("token" to token, "send_information_id" to information_id, "page" to page, "display" to display))?.let { bind(it, subscriber) }
        } else {
            // Other path: the id is sent as work_information_id, matching getWorkDetail. For
            // example, isManager false with id 7 sends {token, work_information_id=7, page,
            // display} to listUnreadWorkPersons.
            httpService?.listUnreadWorkPersons(mapOf("token" to token, "work_information_id" to information_id, "page" to page, "display" to display))?.let { bind(it, subscriber) }
        }
    }

    /**
     * user_id is a String while send_information_id is an Int; both are sent as given next to the
     * token.
     */
    fun unReadNotice(token: String, user_id: String, send_information_id: Int, subscriber: ProgressSubscriber<Operate>) { httpService?.remindTransmit(mapOf("token" to token, "user_id" to user_id, "send_information_id" to send_information_id))?.let { bind(it, subscriber) } }

    //    +++++通知详情;
    fun getWorkDetail(token: String, work_information_id: Int, subscriber: ProgressSubscriber<WorkDetail>) { httpService?.getWorkDetail(mapOf("token" to token, "work_information_id" to work_information_id))?.let { bind(it, subscriber) } }

    //    +++++组织列表;
    fun getOrganizeList(token: String, organiz_code: String, subscriber: ProgressSubscriber<OrganizeList>) { httpService?.listOrganizInfos(mapOf("token" to token, "organiz_code" to organiz_code))?.let { bind(it, subscriber) } }

    /**
     * This overload without organiz_code calls findOrgsByUnit instead of listOrganizInfos, but
     * both deliver OrganizeList. Which arguments the caller passes decides which endpoint runs.
     */
    fun getOrganizeList(token: String, subscriber: ProgressSubscriber<OrganizeList>) { httpService?.findOrgsByUnit(mapOf("token" to token))?.let { bind(it, subscriber) } }

    //    +++++入党人员;
    fun getAdmitList(token: String, organiz_code: String, subscriber: ProgressSubscriber<AdmitList>) { httpService?.listDevelopPersons(mapOf("token" to token, "organiz_code" to organiz_code))?.let { bind(it, subscriber) } }

    //    +++++上传下达分类;
    fun getDownUpClassify(token: String, menu_id: Int, subscriber: ProgressSubscriber<DownUpClassify>) { httpService?.listTransmitTypes(mapOf("token" to token, "menu_id" to menu_id))?.let { bind(it, subscriber) } }

    //    +++++管发布分类;
    fun getManagerClassify(token: String, menu_id: Int, subscriber: ProgressSubscriber<DownUpClassify>) { httpService?.listManageTypes(mapOf("token" to token, "menu_id" to menu_id))?.let { bind(it, subscriber) } }

    //    +++++经办人机关分类;
    fun getDraftClassify(token: String, subscriber: ProgressSubscriber<DownUpClassify>) { httpService?.getDraftType(mapOf("token" to token))?.let { bind(it, subscriber) } }

    //    +++++草稿箱列表;
    fun getDraftList(token: String, information_type_id: Int, page: Int, display: Int, subscriber: ProgressSubscriber<DraftList>) { httpService?.listDrafts(mapOf("token" to token, "information_type_id" to information_type_id, "page" to page, "display" to display))?.let { bind(it, subscriber) } }

    //    +++++管理;
    fun getManagerList(token: String, type_id: Int, menu_id: Int, page: Int, display: Int, subscriber: ProgressSubscriber<ManagerList>) { httpService?.listManageSends(mapOf("token" to token, "type_id" to type_id, "menu_id" to menu_id, "page" to page, "display" to display))?.let { bind(it, subscriber) } }

    //    +++++管理详情;
    fun getManagerDetail(token: String, send_information_id: Int, subscriber: ProgressSubscriber<ManagerDetail>) { httpService?.getTransmitDetail(mapOf("token" to token, "send_information_id" to send_information_id))?.let { bind(it, subscriber) } }

    //    +++++批复;
    fun approval(token: String, send_information_id: Int, type: Int, reason: String, subscriber: ProgressSubscriber<Operate>) { httpService?.replyTransmit(mapOf("token" to token, "send_information_id" to send_information_id, "type" to type, "reason" to reason))?.let { bind(it, subscriber) } }


    //    +++++党费审核;
    fun approvalVerify(token: String, charge_audit_id: Int, state: Int, addParam: Map<String, Any>, pretrial_refuse_reason: String, frist_notice: String, final_notice: String, pretrial_notice: String, apply_regsiter: String, subscriber: ProgressSubscriber<Operate>) {
        // Builds the fixed fields first and then adds addParam with Map.plus. plus returns a new
        // map in which addParam's entries win on a key clash. For example, an addParam of
        // {state=3} replaces the state argument, while {extra=1} is simply added. The text fields
        // are sent even when empty.
        httpService?.checkCharge(
            mapOf(
                    "token" to token,
                    "charge_audit_id" to charge_audit_id,
                    "state" to state,
                    "pretrial_refuse_reason" to pretrial_refuse_reason,
                    "frist_notice" to frist_notice,
                    "final_notice" to final_notice,
                    "pretrial_notice" to pretrial_notice,
                    "apply_regsiter" to apply_regsiter
            ).plus(addParam)
        )?.let { bind(it, subscriber) }
    }

    //    +++++党费查询批复日志;
    fun getVerifySchedule(token: String, charge_audit_id: Int, subscriber: ProgressSubscriber<VerifySchedule>) {
        // Only the token and charge_audit_id are sent, and the log comes back as VerifySchedule.
        httpService?.getAuditLog(
            mapOf(
                    "token" to token,
                    "charge_audit_id" to charge_audit_id
            )
        )?.let { bind(it, subscriber) }
    }

    //    +++++我的工作审批;
    fun verifyWorkInfo(token: String, work_information_id: Int, type: Int, subscriber: ProgressSubscriber<Operate>) {
        // type is passed through unchanged with work_information_id. approvalMassage sends the
        // same three keys to checkApprovalMessage instead.
        httpService?.checkWork(
            mapOf(
                    "token" to token,
                    "work_information_id" to work_information_id,
                    "type" to type
            )
        )?.let { bind(it, subscriber) }
    }

//    +++++上传下达成员帅选列表;
    fun getMemberList(token: String, type: Int, sort_type: Int, search: String, subscriber: ProgressSubscriber<MemberList>) { httpService?.listChoosableMembers(mapOf("token" to token, "type" to type, "sort_type" to sort_type, "search" to search))?.let { bind(it, subscriber) } }

//    +++++上传下达发布;
    fun publishDownUp(token: String, title: String, content: String, receive_person: String, transmit_id: Int, subscriber: ProgressSubscriber<Operate>) { httpService?.insertTransmit(mapOf("token" to token, "title" to title, "menu_id" to 56, "content" to content, "receive_person" to receive_person, "transmit_id" to transmit_id))?.let { bind(it, subscriber) } }

//    +++++系统消息列表;
    fun getSystemMassageList(token: String, page: Int, display: Int, subscriber: ProgressSubscriber<SystemMassageList>) { httpService?.listSystemMessages(mapOf("token" to token, "page" to page, "display" to display))?.let { bind(it, subscriber) } }

    //    +++++工作审批消息列表;
    fun getApprovalMassageList(token: String, page: Int, display: Int, subscriber: ProgressSubscriber<ApprovalMassageList>) { httpService?.listApprovalMessages(mapOf("token" to token, "page" to page, "display" to display))?.let { bind(it, subscriber) } }

    //    +++++工作审批消息详情;
    fun getApprovalMassageDetail(token: String, work_information_id: Int, subscriber: ProgressSubscriber<ApprovalMassageDetail>) { httpService?.getApprovalMessageDetail(mapOf("token" to token, "work_information_id" to work_information_id))?.let { bind(it, subscriber) } }

    //    +++++组织通知审核;
    fun approvalMassage(token: String, work_information_id: Int, type: Int, subscriber: ProgressSubscriber<Operate>) { httpService?.checkApprovalMessage(mapOf("token" to token, "work_information_id" to work_information_id, "type" to type))?.let { bind(it, subscriber) } }

    //    +++++审核消息列表;
    fun getAuditMassageList(token: String, page: Int, display: Int, subscriber: ProgressSubscriber<AuditMassageList>) { httpService?.listAuditMessages(mapOf("token" to token, "page" to page, "display" to display))?.let { bind(it, subscriber) } }

    //    +++++审核消息详情;
    fun getAuditMassageDetail(token: String, article_id: Int, subscriber: ProgressSubscriber<AuditMassageDetail>) { httpService?.getAuditMessageDetail(mapOf("token" to token, "article_id" to article_id))?.let { bind(it, subscriber) } }

    //    +++++审核消息审核;
    fun auditMassage(token: String, article_id: Int, type: Int, subscriber: ProgressSubscriber<Operate>) { httpService?.checkAuditMessage(mapOf("token" to token, "article_id" to article_id, "type" to type))?.let { bind(it, subscriber) } }

    //    +++++新增工作动态;
    fun publishWork(token: String, work_information_id: Int, title: String, content: String, images: String, ispublish: Int, subscriber: ProgressSubscriber<Operate>) { httpService?.saveWorkInformation(mapOf("token" to token, "work_information_id" to work_information_id, "title" to title, "content" to content, "images" to images, "ispublish" to ispublish))?.let { bind(it, subscriber) } }

    /**
     * Twelve values go out in a single map. No file content is sent here, only the file_url and
     * file_name strings.
     */
    fun publishVerify(token: String, old_id: Int, organiz_code: String, title: String, commit_time: String, apply_person: String,
                      material_name: String, material_type: String, material_number: String, content: String, file_url: String, file_name: String, subscriber: ProgressSubscriber<Operate>) {
            // organiz_code is sent under the key "org_code". The other keys match their parameter
            // names, so renaming a parameter does not change what the server receives.
            httpService?.insertApply(mapOf("token" to token, "title" to title, "old_id" to old_id, "org_code" to organiz_code,
                    "commit_time" to commit_time, "apply_person" to apply_person, "material_name" to material_name, "material_type" to material_type,
                    "material_number" to material_number, "content" to content, "file_url" to file_url, "file_name" to file_name))?.let { bind(it, subscriber) }
    }

    //    +++++搜索列表;
    fun getSearchList(search: String, page: Int, display: Int, subscriber: ProgressSubscriber<SearchList>) { httpService?.searchHome(mapOf("search" to search, "page" to page, "display" to display))?.let { bind(it, subscriber) } }

    //    +++++教育分分类列表;
    fun getEducationList(page: Int, display: Int, subscriber: ProgressSubscriber<EducationList>) { httpService?.listVideoTypes(mapOf("page" to page, "display" to display))?.let { bind(it, subscriber) } }

    //    +++++教育视频;
    fun getEduVideoList(education_type_id: Int, page: Int, display: Int, subscriber: ProgressSubscriber<EduVideoList>) { httpService?.listEduVideos(mapOf("menu_id" to 17, "education_type_id" to education_type_id, "page" to page, "display" to display))?.let { bind(it, subscriber) } }

    //    +++++教育视频详情;
    fun getEduVideoDetail(article_id: Int, subscriber: ProgressSubscriber<EduVideoDetail>) { httpService?.getVideoDetail(mapOf("article_id" to article_id))?.let { bind(it, subscriber) } }

    //    +++++党费列表;
    fun getPaymentList(token: String, menu_id: Int, code: String, subscriber: ProgressSubscriber<PaymentList>) { httpService?.listPayments(mapOf("token" to token, "menu_id" to menu_id, "code" to code))?.let { bind(it, subscriber) } }

    //    +++++党费人员列表;
    fun getPaymentMemberList(token: String, code: String, subscriber: ProgressSubscriber<PaymentMemberList>) { httpService?.listPaymentMembers(mapOf("token" to token, "code" to code))?.let { bind(it, subscriber) } }

    //    +++++缴费提醒;
    fun noticePayment(token: String, party_money: String, code: String, subscriber: ProgressSubscriber<Operate>) { httpService?.pushNoPayment(mapOf("token" to token, "party_money" to party_money, "code" to code))?.let { bind(it, subscriber) } }

    //    +++++党费审核消息;
    fun getVerifyList(token: String, page: Int, display: Int, subscriber: ProgressSubscriber<VerifyList>) { httpService?.listChargeAudits(mapOf("token" to token, "page" to page, "display" to display))?.let { bind(it, subscriber) } }

    //    +++++党费审核消息分类;
    fun getBusinessClassifyList(token: String, subscriber: ProgressSubscriber<BusinessClassifyList>) { httpService?.getBusinessTypes(mapOf("token" to token))?.let { bind(it, subscriber) } }

    //    +++++党费审核信息详情;
    fun getVerifyDetail(token: String, charge_audit_id: Int, subscriber: ProgressSubscriber<VerifyDetail>) { httpService?.getChargeAuditDetail(mapOf("token" to token, "charge_audit_id" to charge_audit_id))?.let { bind(it, subscriber) } }

    //    +++++党组织统计分类;
    fun getStatsClassify(token: String, type_set_id: Int, subscriber: ProgressSubscriber<StatsClassify>) { httpService?.getStatsTypes(mapOf("token" to token, "type_set_id" to type_set_id))?.let { bind(it, subscriber) } }

    //    +++++党员信息填报;
    fun submitPartyMemberInfo(token: String, party_member_id: Int, real_name: String, party_branch: String, identity_card_number: String,
                        sex: Int, nation: Int, brithday: String, education: Int, person_category: Int, join_party_date: String, become_formal_date: String,
                        post: Int, phone: String, telephone: String, address: String, party_state: Int, islost_member: Int, lost_date: String,
                        isoutgoing_member: Int, outgoing_flow: String, flow_date: String, standby_contacts: String, standby_phone: String, party_duty: Int,
                        admin_duty: Int, isinput_member: Int, input_date: String, social_organiz: String, native_place: String, stratum: String, title: String,
                        subscriber: ProgressSubscriber<Operate>) { httpService?.savePartyMember(mapOf("token" to token, "party_member_id" to party_member_id, "real_name" to real_name,
            "party_branch" to party_branch, "identity_card_number" to identity_card_number, "sex" to sex, "nation" to nation, "brithday" to brithday,
            "education" to education, "person_category" to person_category, "join_party_date" to join_party_date, "become_formal_date" to become_formal_date,
            "post" to post, "phone" to phone, "telephone" to telephone, "address" to address, "party_state" to party_state, "islost_member" to islost_member,
            "lost_date" to lost_date, "isoutgoing_member" to isoutgoing_member, "outgoing_flow" to outgoing_flow, "flow_date" to flow_date,
            "standby_contacts" to standby_contacts, "standby_phone" to standby_phone, "party_duty" to party_duty, "admin_duty" to admin_duty,
            "isinput_member" to isinput_member, "input_date" to input_date, "social_organiz" to social_organiz, "native_place" to native_place,
            "stratum" to stratum, "title" to title))?.let { bind(it, subscriber) } }

    //    +++++企业信息填报;
    fun submitOrganizeInfo(token: String, social_organiz_id: Int, social_organiz_name: String, social_organiz_type: Int, social_organiz_code: String,
                        employee_count: Int, employee_party_number: Int, employee_female_number: Int, employee_young_member: Int, employee_old_member: Int,
                        employee_democratic_number: Int, employee_minority: Int, isbuild_organiz: String, party_instructor: String,
                        party_instructor_phone: String, party_instructor_email: String, up_organiz_name: String, party_organiz_name: String,
                        organiz_type: Int, party_organiz_secretary: String, party_organiz_linkman: String, party_linkman_phone: String,
                        subscriber: ProgressSubscriber<Operate>) { httpService?.insertSocialOrganiz(mapOf("token" to token, "social_organiz_id" to social_organiz_id,
            "social_organiz_name" to social_organiz_name, "social_organiz_type" to social_organiz_type, "social_organiz_code" to social_organiz_code,
            "employee_count" to employee_count, "employee_party_number" to employee_party_number, "employee_female_number" to employee_female_number,
            "employee_young_member" to employee_young_member, "employee_old_member" to employee_old_member,
            "employee_democratic_number" to employee_democratic_number, "employee_minority" to employee_minority, "isbuild_organiz" to isbuild_organiz,
            "party_instructor" to party_instructor, "party_instructor_phone" to party_instructor_phone, "party_instructor_email" to party_instructor_email, "up_organiz_name" to up_organiz_name,
            "party_organiz_name" to party_organiz_name, "organiz_type" to organiz_type, "party_organiz_secretary" to party_organiz_secretary,
            "party_organiz_linkman" to party_organiz_linkman, "party_linkman_phone" to party_linkman_phone))?.let { bind(it, subscriber) } }

    //    +++++个人信息填报列表;
    fun getPartyMemberList(token: String, subscriber: ProgressSubscriber<PartyMemberList>) { httpService?.listPartyMemberRecords(mapOf("token" to token))?.let { bind(it, subscriber) } }

    //    +++++个人信息填报详情;
    fun getPartyMemberInfo(token: String, party_member_id: Int, subscriber: ProgressSubscriber<PartyMemberInfo>) { httpService?.getPartyMemberDetail(mapOf("token" to token, "party_member_id" to party_member_id))?.let { bind(it, subscriber) } }

    //    +++++企业信息详情;
    fun getOrganizeInfo(token: String, code: String, subscriber: ProgressSubscriber<OrganizeInfo>) { httpService?.getSocialOrganizDetail(mapOf("token" to token, "code" to code))?.let { bind(it, subscriber) } }

    // 请求中使用已保存的 user_token，而不是参数 token
    fun getGroupMemberList(token: String, phone: String, subscriber: ProgressSubscriber<GroupMemberList>) {
        // user_token is read at this moment through the Preference delegate; if none is stored,
        // the empty default is sent.
        httpService?.getGroupMemberInfo(
            mapOf(
                    "token" to user_token,
                    "phone" to phone
            )
        )?.let { bind(it, subscriber) }
    }

    //    +++++下载文件;
    fun downFile(url: String, subscriber: ProgressSubscriber<ResponseBody>) { httpService?.fetchUrl(url)?.let { bind(it, subscriber) } }

    //    +++++上传文件;
    fun upFile(token: String, myfiles: String, subscriber: ProgressSubscriber<UpFile>) {
        // The map is filled only inside the compression callback, so nothing is sent until Tiny
        // reports back.
        val params = HashMap<String, RequestBody>()
        // Uses default FileCompressOptions; no size or quality settings are changed here, so
        // Tiny's defaults decide the output.
        val config = com.zxy.tiny.Tiny.FileCompressOptions()
        // myfiles is treated as a single source path. Compression runs first and the upload starts
        // from its callback, so the subscriber hears nothing until that callback fires.
        com.zxy.tiny.Tiny.getInstance().source(myfiles).asFile().withOptions(config).compress(object : FileCallback {
            // outFile is the path Tiny hands back, and that file, not myfiles itself, is what gets
            // uploaded.
            override fun callback(isSuccess: Boolean, outFile: String?) {
                // A failed compression reaches the subscriber as an error instead of an upload.
                if (!isSuccess || outFile == null) return subscriber.onError(Exception("图片压缩失败"))
                // RequestBody.create below reads from this File, and OkHttp reads a file body when
                // it writes the request. The path must therefore still exist when the upload
                // actually runs.
                val file = File(outFile)
                // The part key embeds a filename attribute. When multipart parts take their name
                // from the map key in Content-Disposition, a file called a.jpg yields
                // name="myfiles"; filename="a.jpg". Every file is labelled image/jpg whatever its
                // real format.
                params["myfiles\"; filename=\"" + file.name] = RequestBody.create(MediaType.parse("image/jpg"), file)
                // The token is sent as its own text/plain part inside the same multipart body, not
                // as an entry in a plain field map as in the other calls.
                params["token"] = RequestBody.create(MediaType.parse("text/plain"), token)
                // The upload starts only here, after params holds both the file part and the token
                // part.
                httpService?.uploadFile(params)?.let { bind(it, subscriber) }
            }
        })
    }

    //    +++++组织信息填报父级列表;
    fun getParentOrganiz(token: String, subscriber: ProgressSubscriber<ParentOrganiz>) { httpService?.getParentOrganiz(mapOf("token" to token))?.let { bind(it, subscriber) } }

    //    +++++意见反馈;
    fun opinions(token: String, suggest_info: String, subscriber: ProgressSubscriber<Operate>) { httpService?.insertSuggestion(mapOf("token" to token, "suggest_info" to suggest_info))?.let { bind(it, subscriber) } }

    //    +++++升级;
    fun upApp(version: String, subscriber: ProgressSubscriber<UpApp>) { httpService?.checkVersionUpdate(mapOf("os" to 2, "version" to version))?.let { bind(it, subscriber) } }


    // 在 io 线程订阅，回调切回主线程
    private fun <T> bind(observable: Observable<T>, observer: Observer<T>?) {
        // With a null observer nothing is subscribed, and with Retrofit's RxJava adapter the HTTP
        // call runs only on subscribe, so no request is made. Order matters: subscribeOn puts the
        // network work on io, and observeOn then moves onNext, onError and onComplete to the main
        // thread, where subscribers may update views.
        observer?.let { observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(it) }
    }


    /**
     * 静态内部类,懒汉单例模式
     */
    companion object Method {
        /**
         * 单例对象实例
         */
        private var instance: HttpMethods? = null
            get() {
                // The first access creates the instance; every later access finds the field set
                // and returns the same object.
                if (null == field) {
                    field = HttpMethods()
                }
                return field
            }

        /**
         * instance's getter fills the field before returning it, so the !! here does not throw,
         * even on the very first call such as HttpMethods.get().login(...).
         */
        fun get(): HttpMethods =
                instance!!

    }
}
