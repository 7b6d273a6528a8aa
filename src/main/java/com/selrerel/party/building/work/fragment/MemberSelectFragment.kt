/*
 * Loads a member list, filtered by sort_type, publish_type and search from the fragment arguments,
 * and shows it with selectable rows. initData reads those arguments before initView triggers the
 * first getMemberList. The first success builds the adapter and gives it select_list and this
 * fragment as listener, while later successes only swap its data. onChange keeps the fragment's
 * select_list in step with what the adapter reports.
 */
package com.selrerel.party.building.work.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseFragment
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.MemberList
import com.selrerel.party.building.callback.ResultListener
import com.selrerel.party.building.manager.showError
import com.selrerel.party.building.manager.Preference
import com.selrerel.party.building.work.adapter.MemberSelectAdapter
import kotlinx.android.synthetic.main.fragment_member_select.*

@PageLayout(R.layout.fragment_member_select)
class MemberSelectFragment : BaseFragment(), MemberSelectAdapter.OnItemClickListener {

    override fun setToolbar(savedInstanceState: Bundle?) {

    }

    val user_token: String by Preference(Preference.preferenceName, Preference.USER_TOKEN, "")

    private var memberSelectAdapter: MemberSelectAdapter? = null

    // Holds the selected values reported by the adapter through onChange.
    var select_list = mutableListOf<Int>()

    private var sort_type = 0
    private var publish_type = 1
    private var search = ""

    // Defaults apply when no arguments are set: sort type 0, publish type 1 and an empty search.
    override fun initData() {
        arguments?.let {
            sort_type = it.getInt("sort_type", 0)
            publish_type = it.getInt("publish_type", 1)
            search = it.getString("search")
        }
    }

    override fun initView() {
        list_recycler.layoutManager = LinearLayoutManager(mContext)

        getMemberList(search)
    }

    // Public so callers can reload with a new search term; type filters stay as initData set them.
    fun getMemberList(search: String){
        MemberList.getMemberList(mContext, user_token, publish_type, sort_type, search, object : ResultListener<MemberList>{
            override fun onSuccess(result: MemberList) {
                load_error?.hide()
                // The adapter is built only once, so sort_type, select_list and the listener are
                // set only on the first success.
                if(memberSelectAdapter == null) {
                    memberSelectAdapter = MemberSelectAdapter(result.row, null)
                    memberSelectAdapter?.sort_type = sort_type
                    memberSelectAdapter?.select_list = select_list
                    memberSelectAdapter?.listener = this@MemberSelectFragment
                    list_recycler?.adapter = memberSelectAdapter
                }else{
                    memberSelectAdapter?.data = result.row
                    memberSelectAdapter?.notifyDataSetChanged()
                }
            }

            // The retry repeats the same search term that failed.
            override fun onFailure(code: Int, info: String) {
                load_error?.showError(code, info, true){
                    getMemberList(search)
                }
            }
        })
    }

    // A null list leaves the current selection unchanged.
    override fun onChange(select_list: MutableList<Int>?) {
        select_list?.let {
            this.select_list = it
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
