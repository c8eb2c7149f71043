package com.tordevia.swiss.securium.service

import android.content.Intent
import androidx.core.app.JobIntentService
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

// Keeps a job running until the latch is released or 30 seconds have passed
class KeepAliveService : JobIntentService() {
    /**
     * The latch is shared by every job, and with it null a job ends at once without waiting.
     */
    companion object {
        var latch: CountDownLatch? = null

        fun releaseWaiters() {
            latch?.countDown()
        }
    }

    override fun onHandleWork(intent: Intent) {
        try {
            // The wait stops at 30 seconds even if no one releases the latch.
            latch?.await(30, TimeUnit.SECONDS)
        } catch (e: Exception) {
            // An interrupted wait just ends the job
        }
    }
}
