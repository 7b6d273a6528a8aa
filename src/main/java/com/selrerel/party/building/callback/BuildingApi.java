/*
 * Declares the app's HTTP endpoints as a Retrofit service: each method maps to one server path and
 * returns an RxJava Observable of the parsed reply. All methods but fetchUrl are POSTs, and all of
 * those but uploadFile send their arguments as URL-encoded form fields taken from a Map<String,
 * Object>. The paths have no leading slash, so Retrofit appends them to the base URL's path, which
 * must end in a slash. home_move/article_list backs both listEduVideos and listArticles, and
 * home_move/menu_details backs both getMenuDetail and getCommitteeDetail, so each of these pairs
 * parses one kind of server reply into two different bean types.
 */
package com.selrerel.party.building.callback;

import io.reactivex.Observable;

import com.selrerel.party.building.bean.AdmitList;
import com.selrerel.party.building.bean.AllyClassify;
import com.selrerel.party.building.bean.AllyDetail;
import com.selrerel.party.building.bean.AllyList;
import com.selrerel.party.building.bean.ApprovalMassageDetail;
import com.selrerel.party.building.bean.ApprovalMassageList;
import com.selrerel.party.building.bean.ArticleDetail;
import com.selrerel.party.building.bean.ArticleList;
import com.selrerel.party.building.bean.AuditMassageDetail;
import com.selrerel.party.building.bean.AuditMassageList;
import com.selrerel.party.building.bean.BasicDetail;
import com.selrerel.party.building.bean.BasicList;
import com.selrerel.party.building.bean.BusinessClassifyList;
import com.selrerel.party.building.bean.BusinessKnowledgeDetail;
import com.selrerel.party.building.bean.CefiroList;
import com.selrerel.party.building.bean.CommitteeDetail;
import com.selrerel.party.building.bean.CommitteeList;
import com.selrerel.party.building.bean.DownUpClassify;
import com.selrerel.party.building.bean.DraftList;
import com.selrerel.party.building.bean.EduVideoDetail;
import com.selrerel.party.building.bean.EduVideoList;
import com.selrerel.party.building.bean.EducationList;
import com.selrerel.party.building.bean.GroupMemberList;
import com.selrerel.party.building.bean.Login;
import com.selrerel.party.building.bean.ManagerDetail;
import com.selrerel.party.building.bean.ManagerList;
import com.selrerel.party.building.bean.MemberList;
import com.selrerel.party.building.bean.Menu;
import com.selrerel.party.building.bean.Operate;
import com.selrerel.party.building.bean.OrganizeInfo;
import com.selrerel.party.building.bean.OrganizeList;
import com.selrerel.party.building.bean.ParentOrganiz;
import com.selrerel.party.building.bean.PartyMemberInfo;
import com.selrerel.party.building.bean.PartyMemberList;
import com.selrerel.party.building.bean.PaymentList;
import com.selrerel.party.building.bean.PaymentMemberList;
import com.selrerel.party.building.bean.SearchList;
import com.selrerel.party.building.bean.StatsClassify;
import com.selrerel.party.building.bean.SystemMassageList;
import com.selrerel.party.building.bean.UnReadList;
import com.selrerel.party.building.bean.UpApp;
import com.selrerel.party.building.bean.UpFile;
import com.selrerel.party.building.bean.VerifyDetail;
import com.selrerel.party.building.bean.VerifyList;
import com.selrerel.party.building.bean.VerifySchedule;
import com.selrerel.party.building.bean.WorkDetail;
import com.selrerel.party.building.bean.WorkList;
import com.selrerel.party.building.bean.WorkerDetail;
import com.selrerel.party.building.bean.WorkerList;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Url;

public interface BuildingApi {

    @GET
    Observable<ResponseBody> fetchUrl(@Url String url);

    /**
     * 登录-用户名/手机号登录
     */
    @FormUrlEncoded
    @POST("login_phone")
    Observable<Login> loginByPhone(@FieldMap Map<String, Object> params);

    /**
     * 首页-搜索
     */
    @FormUrlEncoded
    @POST("home_move/search_list")
    Observable<SearchList> searchHome(@FieldMap Map<String, Object> params);

    /**
     * 教育-视频类别列表
     */
    @FormUrlEncoded
    @POST("team_building_move/video_type_list")
    Observable<EducationList> listVideoTypes(@FieldMap Map<String, Object> params);


    /**
     * 教育-列表与搜索
     */
    @FormUrlEncoded
    @POST("home_move/article_list")
    Observable<EduVideoList> listEduVideos(@FieldMap Map<String, Object> params);

    /**
     * 教育-详情
     */
    @FormUrlEncoded
    @POST("team_building_move/video_details")
    Observable<EduVideoDetail> getVideoDetail(@FieldMap Map<String, Object> params);

    /**
     * 党费-党费征收需求
     */
    @FormUrlEncoded
    @POST("party_pay_move/pay_list")
    Observable<PaymentList> listPayments(@FieldMap Map<String, Object> params);

    /**
     * 党费-党员名单
     */
    @FormUrlEncoded
    @POST("party_pay_move/member_list")
    Observable<PaymentMemberList> listPaymentMembers(@FieldMap Map<String, Object> params);

    /**
     * 党费-推送未缴费人员
     */
    @FormUrlEncoded
    @POST("party_pay_move/no_pay_push")
    Observable<Operate> pushNoPayment(@FieldMap Map<String, Object> params);

    /**
     * 财务审批-收款审批/付款审批列表
     */
    @FormUrlEncoded
    @POST("charge_audit_move/charge_audit_list")
    Observable<VerifyList> listChargeAudits(@FieldMap Map<String, Object> params);

    /**
     * 财务审批-业务类型
     */
    @FormUrlEncoded
    @POST("charge_audit_move/get_business_type")
    Observable<BusinessClassifyList> getBusinessTypes(@FieldMap Map<String, Object> params);

    /**
     * 财务审批-详情
     */
    @FormUrlEncoded
    @POST("charge_audit_move/charge_audit_details")
    Observable<VerifyDetail> getChargeAuditDetail(@FieldMap Map<String, Object> params);

    /**
     * 数据统计-统计类型列表
     */
    @FormUrlEncoded
    @POST("data_count_move/type_set")
    Observable<StatsClassify> getStatsTypes(@FieldMap Map<String, Object> params);

    /**
     * 数据统计-统计
     */
    @FormUrlEncoded
    @POST("data_count_move/insertorupdate_party_member")
    Observable<Operate> savePartyMember(@FieldMap Map<String, Object> params);

    /**
     * 数据统计-统计
     */
    @FormUrlEncoded
    @POST("data_count_move/insert_social_organiz")
    Observable<Operate> insertSocialOrganiz(@FieldMap Map<String, Object> params);

    /**
     * 数据统计-党员信息列表
     */
    @FormUrlEncoded
    @POST("data_count_move/party_member_record")
    Observable<PartyMemberList> listPartyMemberRecords(@FieldMap Map<String, Object> params);

    /**
     * 数据统计-党员信息详情
     */
    @FormUrlEncoded
    @POST("data_count_move/party_member_details")
    Observable<PartyMemberInfo> getPartyMemberDetail(@FieldMap Map<String, Object> params);

    /**
     * 数据统计-社会组织详情
     */
    @FormUrlEncoded
    @POST("data_count_move/social_organiz_details")
    Observable<OrganizeInfo> getSocialOrganizDetail(@FieldMap Map<String, Object> params);

    /**
     * 组团-组团
     */
    @FormUrlEncoded
    @POST("work_exchange_move/group_member_info")
    Observable<GroupMemberList> getGroupMemberInfo(@FieldMap Map<String, Object> params);

    /**
     * 共用-文件上传
     */
    @Multipart
    @POST("upload_move/file_upload")
    Observable<UpFile> uploadFile(@PartMap Map<String, RequestBody> params);

    /**
     * 共用-获取上级组织通讯录
     */
    @FormUrlEncoded
    @POST("self_move/up_organiz")
    Observable<ParentOrganiz> getParentOrganiz(@FieldMap Map<String, Object> params);

    /**
     * 共用-意见反馈
     */
    @FormUrlEncoded
    @POST("self_move/insertSuggest")
    Observable<Operate> insertSuggestion(@FieldMap Map<String, Object> params);

    /**
     * 共用-版本更新
     */
    @FormUrlEncoded
    @POST("home_move/getVersionUpdate")
    Observable<UpApp> checkVersionUpdate(@FieldMap Map<String, Object> params);

    /**
     * 通用-获取验证码
     */
    @FormUrlEncoded
    @POST("login_phone/getPhoneCode")
    Observable<Operate> sendPhoneCode(@FieldMap Map<String, Object> params);

    /**
     * 绑定-获取验证码
     */
    @FormUrlEncoded
    @POST("login_phone/getPhoneCodeForBind")
    Observable<Operate> sendBindPhoneCode(@FieldMap Map<String, Object> params);

    /**
     * 绑定-提交绑定
     */
    @FormUrlEncoded
    @POST("login_phone/bindPhone")
    Observable<Operate> bindPhone(@FieldMap Map<String, Object> params);

    /**
     * 忘记密码-提交修改密码
     */
    @FormUrlEncoded
    @POST("login_phone/forget_password")
    Observable<Operate> forgetPassword(@FieldMap Map<String, Object> params);

    /**
     * 修改密码-更新密码
     */
    @FormUrlEncoded
    @POST("login_phone/update_password")
    Observable<Operate> updatePassword(@FieldMap Map<String, Object> params);

    /**
     * 首页-列表
     */
    @FormUrlEncoded
    @POST("home_move/menus")
    Observable<Menu> listMenus(@FieldMap Map<String, Object> params);

    /**
     * 首页-活动列表/本部动态列表
     */
    @FormUrlEncoded
    @POST("home_move/article_list")
    Observable<ArticleList> listArticles(@FieldMap Map<String, Object> params);

    /**
     * 首页-活动详情
     */
    @FormUrlEncoded
    @POST("home_move/article_details")
    Observable<ArticleDetail> getArticleDetail(@FieldMap Map<String, Object> params);

    /**
     * 首页-本部动态详情
     */
    @FormUrlEncoded
    @POST("home_move/party_building_details")
    Observable<ArticleDetail> getPartyBuildingDetail(@FieldMap Map<String, Object> params);

    /**
     * 首页-业务知识详情
     */
    @FormUrlEncoded
    @POST("home_move/menu_details")
    Observable<BusinessKnowledgeDetail> getMenuDetail(@FieldMap Map<String, Object> params);

    /**
     * 首页-组织详情
     */
    @FormUrlEncoded
    @POST("organiz_building_move/organiz_details")
    Observable<BusinessKnowledgeDetail> getOrganizDetail(@FieldMap Map<String, Object> params);

    /**
     * 首页-委员会详情
     */
    @FormUrlEncoded
    @POST("home_move/menu_details")
    Observable<CommitteeDetail> getCommitteeDetail(@FieldMap Map<String, Object> params);

    /**
     * 党委 -党员名单
     */
    @FormUrlEncoded
    @POST("team_building_move/person_list")
    Observable<WorkerList> listTeamPersons(@FieldMap Map<String, Object> params);

    /**
     * 基础组织-党员信息详情
     */
    @FormUrlEncoded
    @POST("organiz_building_move/duty_details")
    Observable<WorkerDetail> getDutyDetail(@FieldMap Map<String, Object> params);

    /**
     * 组团-事迹
     */
    @FormUrlEncoded
    @POST("example_move/example_list")
    Observable<CefiroList> listExamples(@FieldMap Map<String, Object> params);

    /**
     * 联盟-类型
     */
    @FormUrlEncoded
    @POST("organiz_building_move/organiz_type")
    Observable<AllyClassify> listOrganizTypes(@FieldMap Map<String, Object> params);

    /**
     * 联盟-联盟组织
     */
    @FormUrlEncoded
    @POST("organiz_building_move/join_organiz_list")
    Observable<AllyList> listJoinOrganizs(@FieldMap Map<String, Object> params);

    /**
     * 基础组织-类型组织列表与搜索
     */
    @FormUrlEncoded
    @POST("organiz_building_move/type_organiz_list")
    Observable<BasicList> listTypeOrganizs(@FieldMap Map<String, Object> params);

    /**
     * 基础组织-社会组织详情
     */
    @FormUrlEncoded
    @POST("organiz_building_move/social_organiz_details")
    Observable<BasicDetail> getBasicOrganizDetail(@FieldMap Map<String, Object> params);

    /**
     * 联盟-组织详情
     */
    @FormUrlEncoded
    @POST("organiz_building_move/join_organiz_details")
    Observable<AllyDetail> getJoinOrganizDetail(@FieldMap Map<String, Object> params);

    /**
     * 共商-委员列表
     */
    @FormUrlEncoded
    @POST("joint_party_move/member_list")
    Observable<CommitteeList> listJointPartyMembers(@FieldMap Map<String, Object> params);

    /**
     * 工作通知-发出的通知列表
     */
    @FormUrlEncoded
    @POST("work_information_move/publish_receive_list")
    Observable<WorkList> listPublishedWork(@FieldMap Map<String, Object> params);

    /**
     * 工作通知-发布草稿箱
     */
    @FormUrlEncoded
    @POST("work_information_move/draft_list")
    Observable<WorkList> listWorkDrafts(@FieldMap Map<String, Object> params);

    /**
     * 工作通知-消息未读人员
     */
    @FormUrlEncoded
    @POST("work_information_move/noread_person_list")
    Observable<UnReadList> listUnreadWorkPersons(@FieldMap Map<String, Object> params);

    /**
     * 工作通知-工作详情
     */
    @FormUrlEncoded
    @POST("work_information_move/work_info_details")
    Observable<WorkDetail> getWorkDetail(@FieldMap Map<String, Object> params);

    /**
     * 工作通知-工作确认
     */
    @FormUrlEncoded
    @POST("work_information_move/is_check")
    Observable<Operate> checkWork(@FieldMap Map<String, Object> params);

    /**
     * 工作通知-新工作
     */
    @FormUrlEncoded
    @POST("work_information_move/insertorupdate_work_information")
    Observable<Operate> saveWorkInformation(@FieldMap Map<String, Object> params);

    /**
     * 意见申报-申报支部列表
     */
    @FormUrlEncoded
    @POST("charge_audit_move/findOrglistByUnit")
    Observable<OrganizeList> findOrgsByUnit(@FieldMap Map<String, Object> params);

    /**
     * 意见申报-审核进度
     */
    @FormUrlEncoded
    @POST("charge_audit_move/findAuditLog")
    Observable<VerifySchedule> getAuditLog(@FieldMap Map<String, Object> params);

    /**
     * 意见申报-提交申请
     */
    @FormUrlEncoded
    @POST("charge_audit_move/insert_apply")
    Observable<Operate> insertApply(@FieldMap Map<String, Object> params);

    /**
     * 组织管理-组织信息列表
     */
    @FormUrlEncoded
    @POST("organiz_manage_move/organiz_info_list")
    Observable<OrganizeList> listOrganizInfos(@FieldMap Map<String, Object> params);

    /**
     * 意见申报-吸纳名单
     */
    @FormUrlEncoded
    @POST("organiz_manage_move/develop_person_list")
    Observable<AdmitList> listDevelopPersons(@FieldMap Map<String, Object> params);

    /**
     * 意见申报-动态类型
     */
    @FormUrlEncoded
    @POST("transmit_move/transmit_type_list")
    Observable<DownUpClassify> listTransmitTypes(@FieldMap Map<String, Object> params);

    /**
     * 党群动态-管理类型
     */
    @FormUrlEncoded
    @POST("transmit_move/manage_type_list")
    Observable<DownUpClassify> listManageTypes(@FieldMap Map<String, Object> params);

    /**
     * 党群动态-动态类型
     */
    @FormUrlEncoded
    @POST("transmit_move/draft_type")
    Observable<DownUpClassify> getDraftType(@FieldMap Map<String, Object> params);

    /**
     * 党群动态-草稿箱
     */
    @FormUrlEncoded
    @POST("transmit_move/draft_list")
    Observable<DraftList> listDrafts(@FieldMap Map<String, Object> params);

    /**
     * 党群动态-已发管理
     */
    @FormUrlEncoded
    @POST("transmit_move/manage_send_list")
    Observable<ManagerList> listManageSends(@FieldMap Map<String, Object> params);

    /**
     * 党群动态-提醒
     */
    @FormUrlEncoded
    @POST("transmit_move/remind")
    Observable<Operate> remindTransmit(@FieldMap Map<String, Object> params);

    /**
     * 党群动态-详情
     */
    @FormUrlEncoded
    @POST("transmit_move/info_details")
    Observable<ManagerDetail> getTransmitDetail(@FieldMap Map<String, Object> params);

    /**
     * 党群动态-消息未读人员
     */
    @FormUrlEncoded
    @POST("transmit_move/noread_person_list")
    Observable<UnReadList> listUnreadTransmitPersons(@FieldMap Map<String, Object> params);

    /**
     * 党群动态-回复
     */
    @FormUrlEncoded
    @POST("transmit_move/reply")
    Observable<Operate> replyTransmit(@FieldMap Map<String, Object> params);

    /**
     * 财务审批-确认
     */
    @FormUrlEncoded
    @POST("charge_audit_move/is_check")
    Observable<Operate> checkCharge(@FieldMap Map<String, Object> params);

    /**
     * 党群动态-选择人员
     */
    @FormUrlEncoded
    @POST("transmit_move/choose_list")
    Observable<MemberList> listChoosableMembers(@FieldMap Map<String, Object> params);

    /**
     * 党群动态-发布动态
     */
    @FormUrlEncoded
    @POST("transmit_move/insert_transmit")
    Observable<Operate> insertTransmit(@FieldMap Map<String, Object> params);

    /**
     * 消息-系统消息列表
     */
    @FormUrlEncoded
    @POST("message_move/message_list")
    Observable<SystemMassageList> listSystemMessages(@FieldMap Map<String, Object> params);

    /**
     * 消息-批准通知：工作通知列表
     */
    @FormUrlEncoded
    @POST("message_move/work_list")
    Observable<ApprovalMassageList> listApprovalMessages(@FieldMap Map<String, Object> params);

    /**
     * 消息-批准通知：详情
     */
    @FormUrlEncoded
    @POST("message_move/work_details")
    Observable<ApprovalMassageDetail> getApprovalMessageDetail(@FieldMap Map<String, Object> params);

    /**
     * 消息-批准通知：批准
     */
    @FormUrlEncoded
    @POST("message_move/work_check")
    Observable<Operate> checkApprovalMessage(@FieldMap Map<String, Object> params);

    /**
     * 消息-审核消息：列表
     */
    @FormUrlEncoded
    @POST("message_move/check_info_list")
    Observable<AuditMassageList> listAuditMessages(@FieldMap Map<String, Object> params);

    /**
     * 消息-审核消息：详情
     */
    @FormUrlEncoded
    @POST("message_move/info_details")
    Observable<AuditMassageDetail> getAuditMessageDetail(@FieldMap Map<String, Object> params);

    /**
     * 消息-审核消息：审核
     */
    @FormUrlEncoded
    @POST("message_move/info_check")
    Observable<Operate> checkAuditMessage(@FieldMap Map<String, Object> params);

}
