/*
 * Runs the callback synchronously on the calling thread, with no dispatch or error handling.
 */
package com.evremex.xsi.ui

/**
 * Does nothing when callback is null; otherwise runs it once.
 */
internal fun invokeWalletCallback(callback: (() -> Unit)?) {
    callback?.invoke()
}
