/*
 * Shows the ally list for one organization type. initData reads the type id from the arguments,
 * and initView sets up the recycler and requests the list. Each response fills or refreshes one
 * shared adapter. A failed request shows an error view whose retry callback repeats the same
 * request. Tapping a row opens AllyDetailActivity with that row's code and title. initData must
 * run before initView, because the request uses organizeTypeId.
 */
package com.selrerel.party.building.home.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseFragment
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.AllyList
import com.selrerel.party.building.home.adapter.OrganizeManagerAdapter
import com.selrerel.party.building.home.detail.AllyDetailActivity
import com.selrerel.party.building.manager.showError
import com.selrerel.party.building.callback.ResultListener
import com.selrerel.util.openPageAnim
import kotlinx.android.synthetic.main.fragment_example.*

@PageLayout(layoutRes = R.layout.fragment_example)
class AllyFragment : BaseFragment(), OrganizeManagerAdapter.OnItemClickListener {

    // Defaults to 0 when the "organiz_type_id" argument is absent, and is passed unchanged to
    // AllyList.getAllyList.
    private var organizeTypeId = 0
    // Created on the first successful load and reused afterwards, so later loads and retries
    // replace its data instead of building a new adapter.
    private var organizeManagerAdapter: OrganizeManagerAdapter? = null

    override fun initData() {
        // The !! throws if the fragment was created without an arguments bundle.
        organizeTypeId = arguments!!.getInt("organiz_type_id", 0)
    }

    override fun setToolbar(savedInstanceState: Bundle?) {
    }

    override fun initView() {
        list_recycler.layoutManager = LinearLayoutManager(mContext)
        loadAllyList()
    }

    private fun loadAllyList() {
        AllyList.getAllyList(
            mContext,
            organizeTypeId,
            object : ResultListener<AllyList> {
                override fun onSuccess(result: AllyList) {
                    // A null row leaves the current list as it was.
                    result.row?.let {
                        if (organizeManagerAdapter == null) {
                            organizeManagerAdapter = OrganizeManagerAdapter(it, null)
                            organizeManagerAdapter?.setOnItemClickListener(this@AllyFragment)
                            // The ?. skips the assignment when the synthetic view lookup returns
                            // null, for example if the response arrives after the view is gone.
                            list_recycler?.adapter = organizeManagerAdapter
                        } else {
                            organizeManagerAdapter?.data = it
                            organizeManagerAdapter?.notifyDataSetChanged()
                        }
                    }
                }

                override fun onFailure(code: Int, info: String) {
                    if (load_error != null) {
                        // The retry calls loadAllyList again, which takes the else branch above if
                        // an adapter was already created by an earlier success.
                        load_error.showError(code, info, true, error = {
                            loadAllyList()
                        })
                    }
                }
            }
        )
    }

    override fun openDetail(organiz_code: String, title: String) {
        startActivity(
            Intent(mContext, AllyDetailActivity::class.java)
                .putExtra("organiz_code", organiz_code)
                .putExtra("title", title)
        )
        mContext.openPageAnim()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
