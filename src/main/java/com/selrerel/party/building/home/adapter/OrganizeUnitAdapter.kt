/*
 * Binds organisation unit items into rows of the item_organize_unit layout below an optional
 * header view passed to BaseHeaderAdapter. inflate creates each row, and holder wraps it in
 * OrganizeUnitHolder, which reads the item at the bound position from data. The single menu given
 * to the constructor is shared by all rows: its menu_id decides whether the logo shows, and its
 * menu_name fills each row's medal text. Rows get no click handling here.
 */
package com.selrerel.party.building.home.adapter

import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selrerel.base.BaseHeaderAdapter
import com.selrerel.base.BaseViewHolder
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.CefiroList
import com.selrerel.party.building.bean.Menu
import com.selrerel.party.building.manager.displayImage

/**
 * menu is a read-only constructor property, so changing the medal text or the logo rule needs a
 * new adapter.
 */
class OrganizeUnitAdapter(lists: List<CefiroList.CefiroItem>?, val menu: Menu.MenuItem.MenuChild.MenuMore,
                          header: View?) : BaseHeaderAdapter<CefiroList.CefiroItem>(lists, header) {

    override fun holder(view: View?, viewType: Int): BaseViewHolder {
        return OrganizeUnitHolder(view)
    }

    override fun inflate(parent: ViewGroup?, viewType: Int): View {
        return LayoutInflater.from(parent?.context)
                .inflate(R.layout.item_organize_unit, parent, false)
    }

    private inner class OrganizeUnitHolder(view: View?) : BaseViewHolder(view) {
        override fun onBindViewHolder(position: Int) {
            val item = data[position]
            itemView?.let { itemView ->
                // Units of menu 39 are shown without a logo
                if (menu.menu_id == 39) {
                    itemView.findViewById<AppCompatImageView>(R.id.item_organize_unit_img).visibility = View.GONE
                } else {
                    itemView.findViewById<AppCompatImageView>(R.id.item_organize_unit_img)
                            .displayImage(item.organiz_logo, R.drawable.icon_head_img)
                }
                // Every row shows the same menu_name, taken from the adapter's menu rather than
                // from the item.
                itemView.findViewById<AppCompatTextView>(R.id.item_organize_unit_medal).text = menu.menu_name
                itemView.findViewById<AppCompatTextView>(R.id.item_organize_unit_name).text = item.organiz_name
                // The address is placed after a fixed label inside the string template.
                itemView.findViewById<AppCompatTextView>(R.id.item_organize_unit_address).text = "地址：${item.address}"
            }
        }
    }
}
