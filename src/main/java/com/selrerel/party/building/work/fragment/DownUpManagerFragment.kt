/*
 * Hosts one DownUpClassifyFragment per menu id in tab_container, created on first use and reshown
 * afterwards. showFragment builds a single child transaction that hides every cached child, then
 * shows or adds the one for menuId and commits.
 */
package com.selrerel.party.building.work.fragment

import android.os.Bundle
import android.support.v4.app.FragmentTransaction
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseFragment
import com.selrerel.party.building.R
import com.selrerel.party.building.manager.Preference
import java.lang.ref.SoftReference

@PageLayout(layoutRes = R.layout.fragment_down_up_manager)
class DownUpManagerFragment : BaseFragment() {
    val user_token: String by Preference(Preference.preferenceName, Preference.USER_TOKEN, "")
    val organiz_code: String by Preference(Preference.preferenceName, Preference.organiz_code, "")
    private var menuId = 0

    /**
     * Children keyed by menu id, so showFragment reuses a child already added for the same menu.
     */
    private val fragments: MutableMap<Int, SoftReference<DownUpClassifyFragment>> = HashMap()


    override fun initData() {
        arguments?.run {
            menuId = getInt("menu_id", 0)
        }
    }

    override fun setToolbar(savedInstanceState: Bundle?) {
    }


    override fun initView() {

        showFragment()
    }

    private fun showFragment() {
        val transaction = childFragmentManager.beginTransaction()
        // Hiding every cached child first leaves only the chosen one visible after commit.
        hideFragment(transaction)

        val reference = fragments[menuId]
        if (reference != null) {
            transaction.show(reference.get())
        } else {
            newFragment(transaction)
        }
        transaction.commit()
    }

    private fun newFragment(transaction: FragmentTransaction) {
        val bundle = Bundle()
        val fragment = DownUpClassifyFragment()
        // Only menu_id is passed, so the child's typeId takes its default of 1.
        bundle.putInt("menu_id", menuId)
        fragment.arguments = bundle
        // Recording the child before adding it lets later calls hide or reshow it instead of
        // adding a duplicate.
        fragments[menuId] = SoftReference(fragment)
        transaction.add(R.id.tab_container, fragment).show(fragment)
    }

    private fun hideFragment(transaction: FragmentTransaction) {
        fragments.values.forEach {
            transaction.hide(it.get())
        }
    }
}
