/*
 * Wraps every tab in one shared refresh layout and sends each gesture to whichever list is shown
 * through the subclass's refresh and load. Each list's no-more-data flag is kept in a map keyed by
 * menu_id and is put back on the footer whenever that tab is shown again.
 */
package com.selrerel.party.building.home.fragment

import com.selrerel.base.BaseFragment
import com.selrerel.party.building.manager.showError
import kotlinx.android.synthetic.main.fragment_recommend.*

/**
 * Sub-tabs whose list fragments have no refresh layout or error view of their own: pull-to-refresh
 * and load-more go to the shown list, and the lists report back through showError, finishLoadData
 * and setNoMoreData (the OnRequestErrorListener of each list fragment).
 * The layout must hold tab_menu, list_refresh around tab_container, and load_error.
 */
abstract class RefreshTabFragment : MenuTabFragment() {

    /**
     * Whether each list (by menu_id) has loaded all its rows; applied when its tab is shown.
     */
    private val noMoreData: MutableMap<Int, Boolean> = HashMap()

    protected abstract fun refresh(fragment: BaseFragment)

    protected abstract fun load(fragment: BaseFragment)

    override fun initView() {
        list_refresh.setOnRefreshListener { layout ->
            shownFragment()?.let { refresh(it) } ?: layout.finishRefresh()
        }
        list_refresh.setOnLoadMoreListener { layout ->
            shownFragment()?.let { load(it) } ?: layout.finishLoadMore()
        }
        super.initView()
    }

    override fun onShown(menuId: Int) {
        // A tab that has not reported yet counts as having more rows, so load-more stays
        // available.
        list_refresh?.setNoMoreData(noMoreData[menuId] ?: false)
    }

    fun showError(code: Int, msg: String, empty: Boolean, error: () -> Unit) {
        load_error?.showError(code, msg, empty, error)
    }

    fun finishLoadData(finish: Boolean) {
        // Both are finished because the layout is not told which gesture the list was answering;
        // the same success flag goes to each.
        list_refresh?.finishRefresh(finish)
        list_refresh?.finishLoadMore(finish)
    }

    fun setNoMoreData(noData: Boolean, menu_id: Int) {
        noMoreData[menu_id] = noData
        // A list in a hidden tab only records its flag here, and onShown applies it when that tab
        // is chosen.
        if (menu_id == shownMenuId) list_refresh?.setNoMoreData(noData)
    }
}
