/*
 * Hosts two WebFragment pages in one container and switches between them from a dropdown menu.
 * initView passes childFragmentManager and the fragments map to restoreInto, with a lambda that
 * maps a fragment's url argument to its index, then shows page 0. Tapping the classify label opens
 * a popup list whose item clicks reach onItem, which updates the label, closes the popup and calls
 * showFragment. showFragment hides every cached page, then shows the chosen one or builds it
 * through newFragment, all within one transaction.
 */
package com.selrerel.party.building.work.fragment

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.FragmentTransaction
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseFragment
import com.selrerel.party.building.R
import com.selrerel.party.building.home.fragment.WebFragment
import com.selrerel.party.building.work.adapter.DataRetrievalClassifyAdapter
import kotlinx.android.synthetic.main.fragment_data_retrieval.*
import java.lang.ref.SoftReference
import com.selrerel.util.restoreInto

@PageLayout(layoutRes = R.layout.fragment_data_retrieval)
class DataRetrievalFragment : BaseFragment() , DataRetrievalClassifyAdapter.OnItemClickListener{


    /**
     * Maps page index 0 or 1 to its page; a missing index means that page has not been created
     * yet, so showFragment builds it.
     */
    private val fragments: MutableMap<Int, SoftReference<WebFragment>> = HashMap()
    private lateinit var classifyPop: PopupWindow
    /**
     * 菜单
     */
    val list = listOf("党组织和所在社会组织基本信息总汇表", "党员基本信息汇总表")







    override fun setToolbar(savedInstanceState: Bundle?) {
    }

    override fun initData() {
    }

    override fun initView() {
        // Mirrors newFragment's naming: "dataSearch1" maps to 0 and any other url to 1; the !!
        // throws if a fragment has no arguments.
        childFragmentManager.restoreInto(fragments) { if (it.arguments!!.getString("url") == "dataSearch1") 0 else 1 }
        showFragment(0)
        data_retrieval_classify.text = list[0]
        data_retrieval_classify.setOnClickListener { showClassify() }
    }


    private fun showClassify() {
        val contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_data_retriecal, null, false)
        val listRecycler = contentView.findViewById<RecyclerView>(R.id.list_recycler)
        listRecycler.layoutManager = LinearLayoutManager(mContext)
        val adapter = DataRetrievalClassifyAdapter(list, null)
        adapter.setOnItemClickListener(this)
        listRecycler.adapter = adapter

        // The background drawable together with isOutsideTouchable lets a tap outside the popup
        // dismiss it.
        classifyPop = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            setBackgroundDrawable(ColorDrawable())
            isOutsideTouchable=true
            isFocusable = true
        }
        classifyPop.showAsDropDown(data_retrieval_classify)
    }


    private fun showFragment(i: Int) {
        val fragmentTransaction =childFragmentManager.beginTransaction()

        // Hiding every page first leaves only the chosen one visible; a cached chosen page is
        // hidden and then shown within the same transaction.
        hideFragment(fragmentTransaction)
        val fragmentSoftReference = fragments[i]


        if (fragmentSoftReference != null) {
            fragmentTransaction.show(fragmentSoftReference.get())
        } else {
            newFragment(i,fragmentTransaction)
        }

        fragmentTransaction.commit()
    }

    private fun newFragment(i: Int, fragmentTransaction: FragmentTransaction) {
        val webFragment = WebFragment()
        val bundle = Bundle()
        // Index 0 gets "dataSearch1" and any other index gets "dataSearch2"; the lambda in
        // initView depends on this mapping.
        bundle.putString("url",if (i == 0) "dataSearch1" else "dataSearch2")
        webFragment.arguments=bundle
        fragments[i] = SoftReference(webFragment)
        fragmentTransaction.add(R.id.data_retrieval_container, webFragment).show(webFragment)
    }

    private fun hideFragment(fragmentTransaction: FragmentTransaction) {
        for (webFragmentSoftReference in fragments.values) {
            fragmentTransaction.hide(webFragmentSoftReference.get())
        }
    }




    /**
     * Runs on a popup item click: the label shows the picked text, the popup closes, and page i is
     * shown.
     */
    override fun onItem(item: String,i:Int) {
        data_retrieval_classify.text=item
        classifyPop.dismiss()
        showFragment(i)

    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

}
