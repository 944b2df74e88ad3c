/*
 * Decides when to ask for an in-app review and launches the review flow. shouldShowPrompt checks
 * stored usage counters and a next-review timestamp. requestReview asks the ReviewManager for a
 * ReviewInfo and launches the flow if that request succeeds. When the flow completes, the next
 * allowed prompt is set 90 days ahead.
 */
package app.push

import android.app.Activity
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import kotlin.time.Duration.Companion.days

class ReviewPrompt(
    private val activity: Activity
) {

    private var reviewManager: ReviewManager = ReviewManagerFactory.create(activity)

    private fun onReviewFlowRequested(task: Task<ReviewInfo>) {
        // A failed request is dropped without rescheduling, so the prompt can be tried again at
        // the next check.
        if (task.isSuccessful) {
            val reviewInfo = task.result
            val flow = reviewManager.launchReviewFlow(activity, reviewInfo)
            flow.addOnCompleteListener(::onReviewFlowFinished)
        }
    }

    private fun onReviewFlowFinished(task: Task<Void>) {
        scheduleNextPrompt()
    }

    fun scheduleNextPrompt() {
        val curr = System.currentTimeMillis()
        // For example, a call at time t ms stores t + 7,776,000,000, which is 90 days in
        // milliseconds.
        SecuredPreferences.setNextReviewTimestamp(curr + 90.days.inWholeMilliseconds)
    }

    // Prompt only once the next review time has passed and the app has been used enough.
    fun shouldShowPrompt(): Boolean {
        val curr = System.currentTimeMillis()
        return with(SecuredPreferences) {
            curr >= this.getNextPossibleReviewUtcTimestamp() &&
                    this.getOpenedAmount() >= 10 &&
                    this.getNavigationCount() >= 2
        }

    }

    fun requestReview() {
        val request = reviewManager.requestReviewFlow()
        request.addOnCompleteListener(::onReviewFlowRequested)
    }
}
