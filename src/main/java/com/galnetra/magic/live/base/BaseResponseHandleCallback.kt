package com.galnetra.magic.live.base

/**
 * The four outcomes of a request: started, answered with success, answered with failure (its
 * message), or failed with an exception. Called on the main thread.
 */
abstract class BaseResponseHandleCallback<T> {
    abstract fun showLoading()

    abstract fun loadSuccess(t: T?)

    abstract fun loadFail(msg: String?)

    abstract fun loadException(e: Throwable?)
}
