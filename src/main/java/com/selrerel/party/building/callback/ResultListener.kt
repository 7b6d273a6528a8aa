/*
 * Receives an operation's outcome: either a typed result, or a failure code with text.
 */
package com.selrerel.party.building.callback

interface ResultListener<T>{
    fun onSuccess(result:T)
    fun onFailure(code:Int,info:String)
}
