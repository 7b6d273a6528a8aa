/*
 * Loads the members of one organization and lists them under a header showing the member count.
 * initData takes the organization code from the fragment's arguments, and initView sets up the
 * recycler and starts the request, so initData must run first. The first successful result builds
 * the header and adapter, and a later result only swaps in new rows. On failure, the error view
 * offers a retry that repeats the same request.
 */
package com.selrerel.party.building.work.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseFragment
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.AdmitList
import com.selrerel.party.building.callback.ResultListener
import com.selrerel.party.building.manager.showError
import com.selrerel.party.building.manager.Preference
import com.selrerel.party.building.work.adapter.AdmitAdapter
import com.selrerel.party.building.work.adapter.OrganizeInfoAdapter
import kotlinx.android.synthetic.main.fragment_organize_info.*
import kotlinx.android.synthetic.main.header_admit_party.view.*

@PageLayout(layoutRes = R.layout.fragment_organize_info)
class AdmitPartyFragment : BaseFragment(), AdmitAdapter.OnItemClickListener, OrganizeInfoAdapter.OnItemClickListener {

    // The token is read from preferences through the delegate, defaults to an empty string, and is
    // sent with the list request.
    val user_token: String by Preference<String>(Preference.preferenceName, Preference.USER_TOKEN, "")

    // This is set only in initData and must be set before getAdmitList reads it.
    private lateinit var organizeCode: String
    private var admitAdapter: AdmitAdapter? = null

    override fun initData() {
        arguments?.let { organizeCode = it.getString("organiz_code") }
    }

    override fun setToolbar(savedInstanceState: Bundle?) {}

    override fun initView() {
        list_recycler.layoutManager = LinearLayoutManager(mContext)

        getAdmitList()
    }

    private fun getAdmitList() {
        AdmitList.getAdmitList(mContext, user_token, organizeCode, object : ResultListener<AdmitList> {

            override fun onSuccess(result: AdmitList) {
                // A null adapter marks the first successful load, so only that load creates the
                // header and adapter, and a retried load does not add a second header.
                if (admitAdapter == null) {
                    val view = LayoutInflater.from(mContext)
                            .inflate(R.layout.header_admit_party, list_recycler, false)

                    view.header_admit_total.text = "党员数量：${result.myCount}"

                    admitAdapter = AdmitAdapter(result.row, view).apply {
                        setListener(this@AdmitPartyFragment)
                    }
                    list_recycler?.adapter = admitAdapter
                } else {
                    admitAdapter?.data = result.row
                    admitAdapter?.notifyDataSetChanged()
                }
            }

            override fun onFailure(code: Int, info: String) {
                // The retry lambda calls getAdmitList again with the same token and organization
                // code.
                load_error?.let { it.showError(code, info, false) { getAdmitList() } }
            }
        })
    }
}
