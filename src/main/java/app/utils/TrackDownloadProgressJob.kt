/*
 * Polls DownloadManager every 500 ms for the download whose id AppUpdateManager holds, and shows
 * the percentage done in the manager's progress bar and status text on the main thread. The loop
 * stops only when the status is successful or failed. On success it waits 500 ms; if the dialog is
 * still showing, it dismisses the dialog, resets the manager and starts the install. On failure it
 * dismisses the dialog, resets the manager and shows an error.
 */
package app.utils

import android.app.DownloadManager
import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Background job: tracks download progress by polling DownloadManager
 * every 500ms, updates the in-app UI, triggers install on success.
 */
class TrackDownloadProgressJob(private val manager: AppUpdateManager) {

    suspend fun run() {
        val dm = manager.context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        var downloading = true

        while (downloading) {
            val query = DownloadManager.Query().setFilterById(manager.downloadId)
            val cursor = dm.query(query)

            try {
                if (cursor.moveToFirst()) {
                    val statusCol       = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                    val downloadedCol   = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
                    val totalCol        = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)

                    // getColumnIndex returns -1 for an absent column, so each index is checked
                    // before it is read.
                    if (statusCol >= 0) {
                        val status = cursor.getInt(statusCol)

                        // Update progress
                        if (downloadedCol >= 0 && totalCol >= 0) {
                            val downloaded = cursor.getLong(downloadedCol)
                            val total      = cursor.getLong(totalCol)
                            if (total > 0) {
                                // Multiplying before dividing keeps integer precision: 2,500,000
                                // of 10,000,000 bytes gives 250,000,000 / 10,000,000 = 25. The
                                // total > 0 check skips the update while the size is unknown and
                                // avoids division by zero.
                                val progress = (downloaded * 100 / total).toInt()
                                withContext(Dispatchers.Main) {
                                    manager.progressBar?.progress = progress
                                    manager.statusText?.text = "$progress%"
                                }
                            }
                        }

                        when (status) {
                            DownloadManager.STATUS_SUCCESSFUL -> {
                                downloading = false
                                withContext(Dispatchers.Main) {
                                    delay(500)
                                    // If the dialog was already gone when the download finished,
                                    // the install is not started and the manager is not reset
                                    // here.
                                    if (manager.dialog?.isShowing == true) {
                                        manager.dialog?.dismiss()
                                        manager.resetState()
                                        install(manager)
                                    }
                                }
                            }
                            DownloadManager.STATUS_FAILED -> {
                                downloading = false
                                withContext(Dispatchers.Main) {
                                    manager.dialog?.dismiss()
                                    manager.resetState()
                                    manager.showError("Download failed. Please try again.")
                                }
                            }
                        }
                    }
                }
            } finally {
                // Closed on every pass, including empty results and a cancelled poll, before the
                // next poll opens a new cursor.
                cursor.close()
            }
            delay(500)
        }
    }
}
