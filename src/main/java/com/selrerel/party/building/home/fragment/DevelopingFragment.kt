/*
 * Shows only a developing icon in the load_error view, which is set when data is initialised; the
 * toolbar and view setup do nothing.
 */
package com.selrerel.party.building.home.fragment

import android.os.Bundle
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseFragment
import com.selrerel.party.building.R
import kotlinx.android.synthetic.main.fragment_developing.*

@PageLayout(layoutRes = R.layout.fragment_developing)
class DevelopingFragment : BaseFragment() {
    override fun initData() {
        load_error.showDeveloping(R.drawable.icon_developing)
    }

    override fun setToolbar(savedInstanceState: Bundle?) {
    }

    override fun initView() {
    }
}
