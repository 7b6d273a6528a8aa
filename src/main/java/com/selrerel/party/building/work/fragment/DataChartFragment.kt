/*
 * Lists two fixed report titles and opens a page for the tapped one, choosing the page by the type
 * id from the arguments. With type 1, the first title opens the member info page and the second
 * opens the organization info page. Any other type opens a web page for either title. The tapped
 * title is passed on as the page's title.
 */
package com.selrerel.party.building.work.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseFragment
import com.selrerel.party.building.R
import com.selrerel.party.building.home.WebActivity
import com.selrerel.party.building.work.OrganizeInfoActivity
import com.selrerel.party.building.work.PartyMemberInfoActivity
import com.selrerel.party.building.work.adapter.DataChartAdapter
import com.selrerel.util.openPageAnim
import kotlinx.android.synthetic.main.fragment_organize_info.*

@PageLayout(layoutRes = R.layout.fragment_organize_info)
class DataChartFragment : BaseFragment(), DataChartAdapter.OnItemClickListener {

    private var typeId: Int = 0

    override fun initData() {
        // Missing arguments throw here, while a missing key falls back to 0, which takes the
        // web-page branch in onItem.
        typeId = arguments!!.getInt("type_id", 0)
    }

    override fun setToolbar(savedInstanceState: Bundle?) {}

    override fun initView() {
        val data = listOf("党员基本信息汇总表", "党组织和所在社会组织\n基本信息总汇表")

        list_recycler.layoutManager = LinearLayoutManager(mContext)

        val adapter = DataChartAdapter(data, null).apply { listener = this@DataChartFragment }
        list_recycler.adapter = adapter
    }

    override fun onItem(item: String, position: Int) {
        if (typeId == 1) {
            if (position == 0) {
                startActivity(Intent(mContext, PartyMemberInfoActivity::class.java)
                        .putExtra("isHave", false)
                        .putExtra("title", item))
            } else {
                startActivity(Intent(mContext, OrganizeInfoActivity::class.java)
                        .putExtra("title", item))
            }
        } else {
            startActivity(Intent(mContext, WebActivity::class.java)
                    .putExtra("title", item)
                    .putExtra("url", when (position) {
                        1 -> "dataCheck2"
                        else -> "dataCheck1"
                    }))
        }
        // This call runs after every branch, so whichever page was started, the same helper is
        // applied afterwards.
        mContext.openPageAnim()
    }
}
