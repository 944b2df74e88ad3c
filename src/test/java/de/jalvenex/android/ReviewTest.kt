/*
 * Checks when the portal asks for a review. It seeds SecuredPreferences with an opening count,
 * zero navigations and a review time one day in the past, then enters the portal through AppRun.
 * The PlayCore log lines naming requestInAppReview show whether a review flow was requested.
 */
package de.jalvenex.android

import app.push.SecuredPreferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/**
 * The review prompt after enough use, counted by the app itself. Stored values stand in for earlier
 * launches, as the device keeps them: [openedBefore] openings, the first launch eight days ago (it
 * set the next review time seven days ahead), no navigation yet.
 */
@RunWith(RobolectricTestRunner::class)
class ReviewTest {
    private val run = AppRun()

    @After
    fun stop() = run.close()

    /** Opens the app once more and goes into the portal; the review manager's requests as it logs them. */
    private fun openPortalAfter(openedBefore: Int): List<String> {
        SecuredPreferences.setOpenedAmount(openedBefore)
        SecuredPreferences.setNavigationCount(0)
        // 86,400,000 ms is one day, so the next review time has already passed.
        val nextReview = System.currentTimeMillis() - 86_400_000L
        SecuredPreferences.setNextReviewTimestamp(nextReview)
        run.toPortal()
        idle(1)
        // This launch counts itself, so 9 stored openings become 10.
        assertEquals(openedBefore + 1, SecuredPreferences.getOpenedAmount())
        // This device has no Play Store: the manager's request fails, which leaves the schedule as it was.
        assertEquals(nextReview, SecuredPreferences.getNextPossibleReviewUtcTimestamp())
        // Only the review manager's own log entries count as requests.
        return ShadowLog.getLogsForTag("PlayCore").map { it.msg }.filter { "requestInAppReview" in it }
    }

    @Test
    fun theTenthOpeningAsksTheReviewManagerForTheFlowInThePortal() {
        // 9 stored openings plus this launch make ten, which yields exactly one request.
        assertEquals(1, openPortalAfter(9).size)
    }

    @Test
    fun oneOpeningShortOfTenAsksNothing() {
        // 8 plus this launch make nine, so no request is logged.
        assertEquals(emptyList<String>(), openPortalAfter(8))
    }
}
