/*
 * Binds the fragment_payment layout through PageLayout; every BaseFragment hook here is left
 * empty.
 */
package com.selrerel.party.building.home.fragment

import android.os.Bundle
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseFragment
import com.selrerel.party.building.R

@PageLayout(layoutRes = R.layout.fragment_payment)
class PaymentFragment : BaseFragment() {
    override fun setToolbar(savedInstanceState: Bundle?) {

    }

    override fun initData() {

    }

    override fun initView() {

    }
}
