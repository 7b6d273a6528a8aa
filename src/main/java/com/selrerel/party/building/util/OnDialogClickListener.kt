/*
 * Single no-argument callback; implementers supply what runs when onRight is called.
 */
package com.selrerel.party.building.util

interface OnDialogClickListener {
    fun onRight()
}
