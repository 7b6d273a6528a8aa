/*
 * Single callback that passes one String result to its implementer through onResult.
 */
package com.selrerel.party.building.util

interface OnDialogClickResultListener {
    fun onResult(result:String)
}
