/*
 * A message tab that only shows the centred no-data image; it loads no data and sets up no
 * toolbar, so its initData and setToolbar hooks are left empty.
 */
package com.selrerel.party.building.massage.fragment

import android.os.Bundle
import android.widget.ImageView
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseFragment
import com.selrerel.party.building.R
import kotlinx.android.synthetic.main.fragment_payment.*

@PageLayout(layoutRes = R.layout.fragment_payment)
class PaymentMassageFragment : BaseFragment() {

    override fun initData() {
    }

    override fun setToolbar(savedInstanceState: Bundle?) {
    }

    override fun initView() {
        payment_img.setImageResource(R.drawable.ic_no_data)
        payment_img.scaleType=ImageView.ScaleType.CENTER
    }

}
