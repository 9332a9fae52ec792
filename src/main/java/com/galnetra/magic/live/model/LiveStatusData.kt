package com.galnetra.magic.live.model

/**
 * The server's state of a live job.
 */
class LiveStatusData(
    val isFinish: Boolean = false,
    val isRetry: Boolean = false,
    val isPortrait: Boolean = true,
    val isMeeting: Boolean = false,
    val jobId: Int = -1,
    val jobDetails: JobDetails = JobDetails()
) {
    class JobDetails(val pushUrl: String? = null)
}
