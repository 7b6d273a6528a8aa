/*
 * Callback contract delivering a T on request success or error.
 */
package com.briletra.http.listener

interface OnHttpRequestListener<T> {
    fun onSuccess(t: T)
    fun onError(t: T)
}
