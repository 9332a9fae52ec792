/*
 * Checks at startup whether the live job saved in preferences can be resumed, and asks the user
 * whether to resume it or stop it. checkLastJobisEnd creates the request handler and queries the
 * job's state. A retryable answer shows the resume dialog. Choosing OK starts LivePushActivity
 * with the session's orientation, push URL, job id and meeting flag. Cancel calls stopLive, which
 * reuses the same handler, so it only sends a stop request after checkLastJobisEnd has run.
 */
package com.galnetra.magic.live

import android.app.Activity
import android.content.Intent
import com.galnetra.magic.live.base.BaseResponseHandleCallback
import com.galnetra.magic.live.data.LivePushRequestHandler
import com.galnetra.magic.live.dialogs.ResumeLiveDialog
import com.galnetra.magic.live.model.LiveStatusData
import com.galnetra.magic.live.preferences.PreferencesHelper
import com.galnetra.magic.live.transfer.network.TransferResponse

class LiveOrMeetEndChecker(activity: Activity) {

  private var mActivity: Activity? = activity

  /**
   * Created in checkLastJobisEnd and reused by stopLive, so one handler serves both the status
   * check and the stop request.
   */
  private var mRequestHandler: LivePushRequestHandler? = null

  private fun openLivePush(liveState: LiveStatusData?) {
    mActivity?.let { activity ->
      liveState?.let {
        val intent = Intent()
        intent.putExtra(KEY_ORIENTATION, liveState.isPortrait)
        intent.putExtra(KEY_PUSH_URL, liveState.jobDetails.pushUrl)
        // The server-side job id is converted to Long for this extra.
        intent.putExtra(KEY_ID, liveState.jobId.toLong())
        intent.putExtra(KEY_MEET_FLAG, liveState.isMeeting)
        intent.setClass(activity, LivePushActivity::class.java)
        activity.startActivity(intent)
      }
    }
  }

  private fun stopLive() {

    val activity = mActivity ?: return

    mRequestHandler?.let {
      // The job id is read again from preferences rather than taken from the status data, so it
      // stops the same job that was checked.
      val jobId = PreferencesHelper.getJobId(activity)
      it.setOnStopLiveCallback(object : BaseResponseHandleCallback<TransferResponse<Boolean>>() {
        override fun showLoading() {

        }

        override fun loadSuccess(t: TransferResponse<Boolean>?) {
          t?.data?.let {}
        }

        override fun loadException(e: Throwable?) {

        }

        override fun loadFail(msg: String?) {

        }

      })
      it.stopLive(jobId)
    }
  }

  private fun showResumeLiveDialog(liveState: LiveStatusData?) {
    mActivity?.let { activity ->
      val resumeLiveDialog = ResumeLiveDialog(activity)

      resumeLiveDialog.setTitle(activity.getString(R.string.live_module_live_resume_title))
      resumeLiveDialog.setMessage(activity.getString(R.string.live_module_live_resume_msg))
      resumeLiveDialog.setCancel(activity.getString(R.string.live_module_live_resume_cancel))
      resumeLiveDialog.setOk(activity.getString(R.string.live_module_live_resume_ok))
      resumeLiveDialog.onDialogClickListener =
        object : ResumeLiveDialog.OnDialogClickListener {
          override fun onDialogClick(ok: Boolean) {
            if (ok) {
              // resume
              openLivePush(liveState)
            } else {
              // stop
              stopLive()
            }
          }
        }
      resumeLiveDialog.show()
    }
  }

  fun checkLastJobisEnd() {
    // getJobId returns -1 when no job is saved; this call needs a non-null activity and runs
    // before the null check below.
    val jobId = PreferencesHelper.getJobId(mActivity!!)
    val isNeedCheckLastJobStatus = jobId != -1L
    if (isNeedCheckLastJobStatus && mActivity != null) {
      mRequestHandler = LivePushRequestHandler()
      mRequestHandler?.let {
        it.setCheckResponseCallback(object : BaseResponseHandleCallback<TransferResponse<LiveStatusData>>() {
          override fun showLoading() {

          }

          override fun loadSuccess(t: TransferResponse<LiveStatusData>?) {

            t?.data?.let {
              // The dialog appears only when the server flags the job as retryable; other results,
              // failures and exceptions produce no UI.
              if (it.isRetry) {
                showResumeLiveDialog(t.data)
              }
            }
          }

          override fun loadException(e: Throwable?) {
          }

          override fun loadFail(msg: String?) {

          }

        })
        it.checkPushUrlState(jobId)
      }
    }
  }
}
