/*
 * Keeps the retry count only in the argument passed back into loadWallet; no field records it.
 */
package com.evremex.xsi.ui

/**
 * Starts the next wallet load with attempt raised by one, same callback.
 */
internal fun HomeActivity.scheduleWalletRetry(callback: (() -> Unit)?, attempt: Int) {
    loadWallet(callback, attempt + 1)
}
