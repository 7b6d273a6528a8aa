/*
 * Callback pair fed by ProgressSubscriber with either response items or a failure code.
 */
package com.briletra.http.listener

/**
 * Told the outcome of one request: the parsed response, or a code with a message when the request
 * itself failed (no connection 404, server error 503, any other failure 405).
 */
interface SubscriberListener<T> {
    fun onNext(t: T)
    fun onError(code: Int, msg: String)
}
