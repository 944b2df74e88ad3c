/*
 * Refreshes the home-screen Glance widget as a periodic WorkManager job. Each run checks for an
 * access token, queries WidgetQuery from the network, turns the consumption payload into
 * AppWidgetData and writes the resulting state to every widget instance before redrawing them.
 * Query failures are recorded in Crashlytics and the file log, may switch widgets to the
 * unavailable view through errorHandling, and ask WorkManager to retry. The companion schedules
 * the job under one unique name, using the same 30-minute value as the period and the linear
 * backoff, and can cancel it.
 */
package de.jalvenex.android.workmanager

import app.push.AppLogReader
import de.jalvenex.android.R
import app.push.SecuredPreferences
import de.jalvenex.android.widget.AppWidgetStateDefinition
import android.content.Context
import androidx.core.graphics.toColorInt
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import com.apollographql.apollo3.exception.ApolloHttpException
import com.google.firebase.crashlytics.FirebaseCrashlytics
import de.jalvenex.android.widget.AppWidget
import de.jalvenex.android.widget.AppWidgetData
import de.jalvenex.android.widget.AppWidgetState
import de.jalvenex.android.widget.VolumeState
import java.util.Locale
import java.util.concurrent.TimeUnit
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.getAppWidgetState
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.glance.appwidget.updateAll
import androidx.work.BackoffPolicy
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import app.widget.WidgetQuery
import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.cache.normalized.FetchPolicy
import com.apollographql.apollo3.cache.normalized.fetchPolicy
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit
import logging.Logger
import types.Volume

class AppWidgetUpdater(
	private val apolloClient: ApolloClient,
	private val appContext: Context,
	params: WorkerParameters,
	private val fileLog: AppLogReader,
) : CoroutineWorker(appContext, params) {

	/**
	 * A missing token returns success, so WorkManager does not retry that case. Only a thrown
	 * query error yields retry. A response without consumption data writes no state, so the
	 * widgets keep what they showed.
	 */
	override suspend fun doWork(): Result {
		val glanceIds = GlanceAppWidgetManager(appContext).getGlanceIds(AppWidget::class.java)

		if (SecuredPreferences.getAccessToken().isEmpty()) {
			setWidgetState(glanceIds, AppWidgetState.Unavailable("Deine Daten k\u00f6nnen derzeit nicht geladen werden."))
			fileLog.log("accessToken is empty. Show error view")
			return Result.success()
		}
		val result =
			try {
				// NetworkOnly skips the normalized cache, so a network failure arrives here as an
				// exception instead of cached data.
				apolloClient
					.query(WidgetQuery())
					.fetchPolicy(
						FetchPolicy.NetworkOnly,
					).execute()
			} catch (e: Exception) {
				FirebaseCrashlytics.getInstance().apply {
					recordException(e)
				}
				errorHandling(e, glanceIds)
				Logger.d("${e.message} retry $runAttemptCount")
				fileLog.log("${e.message} retry $runAttemptCount")
				return Result.retry()
			}

		fileLog.log("return with result")

		result.data?.consumptions?.consumptionsForAppWidget?.let {
			// Counts whole days from today's local date to the expiration date. An expiration
			// three days ahead gives 3, and the same day gives 0. A past date is negative and
			// falls into the same-day text below.
			val remainingDays = ChronoUnit.DAYS.between(
				ZonedDateTime.now().toLocalDate(),
				it.expirationDate.date,
			).toInt()

			val alertColor = "#${it.lowData?.color ?: "00000000"}".toColorInt()
			// A null lowData or volume, or any value other than NORMAL, is treated as LOW.
			val lowDataState =
				when (it.lowData?.volume) {
					Volume.NORMAL -> VolumeState.NORMAL
					Volume.LOW -> VolumeState.LOW
					else -> VolumeState.LOW
				}
			val quantityString = appContext.resources.getQuantityString(R.plurals.days_remaining, remainingDays)
			val remainingDataText =
				if (remainingDays > 0) {
					"Noch $remainingDays $quantityString g\u00fcltig"
				} else {
					"Noch heute g\u00fcltig"
				}

			// The German locale formats the remaining amount with a decimal comma, so 3.456
			// becomes "3,46". The current epoch milliseconds are stored with the data.
			val data =
				AppWidgetData(
					String.format(Locale.GERMANY, "%.2f", it.accumulated.left),
					it.unit.left,
					it.unit.max,
					it.accumulated.max,
					it.percentageBar ?: 0.0,
					remainingDataText,
					ZonedDateTime.now().toInstant().toEpochMilli(),
					alertColor,
					lowDataState,
				)
			setWidgetState(glanceIds, AppWidgetState.Available(data))
		}

		return Result.success()
	}

	private suspend fun errorHandling(
		e: Exception,
		glanceIds: List<GlanceId>,
	) {
		// 403 and 404 show the unavailable view at once, whatever the attempt count, and skip the
		// checks below.
		if (e is ApolloHttpException && (e.statusCode == 403 || e.statusCode == 404)) {
			setWidgetState(glanceIds, AppWidgetState.Unavailable("Deine Daten k\u00f6nnen derzeit nicht geladen werden."))
			return
		}
		// runAttemptCount starts at 0, so this applies from the fourth run on. Execution then
		// continues to the loading check.
		if (runAttemptCount >= 3) {
			setWidgetState(glanceIds, AppWidgetState.Unavailable("Deine Daten k\u00f6nnen derzeit nicht geladen werden."))
		}
		// Only the first widget's state is inspected, but any change is applied to all widgets.
		// With no widgets, nothing happens.
		val glanceId = glanceIds.firstOrNull() ?: return
		// a widget that still shows the loading state gets the error view
		if (getAppWidgetState(
				appContext,
				AppWidgetStateDefinition,
				glanceId,
			) is AppWidgetState.Loading
		) {
			setWidgetState(glanceIds, AppWidgetState.Unavailable("Deine Daten k\u00f6nnen derzeit nicht geladen werden."))
		}
	}

	private suspend fun setWidgetState(
		glanceIds: List<GlanceId>,
		state: AppWidgetState,
	) {
		// Each instance's stored state is replaced, and the previous value is ignored. updateAll
		// then redraws every AppWidget so the new state appears.
		glanceIds.forEach { glanceId ->
			updateAppWidgetState(appContext, AppWidgetStateDefinition, glanceId) {
				state
			}
		}
		AppWidget().updateAll(appContext)
	}

	companion object {
		private const val uniqueWorkName: String = "glanceWidgetWorker"

		@Suppress("unused")
		fun enqueueWork(
			context: Context,
			replace: Boolean = false,
		) {
			// The pair gives both the repeat period and the linear backoff delay.
			val repeat = getRepeatInterval()
			val workRequest = PeriodicWorkRequest
				.Builder(AppWidgetUpdater::class.java, repeat.first, repeat.second)
				.setBackoffCriteria(
					BackoffPolicy.LINEAR,
					repeat.first,
					repeat.second,
				).build()

			WorkManager.getInstance(context).enqueueUniquePeriodicWork(
					uniqueWorkName,
					if (replace) ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE else ExistingPeriodicWorkPolicy.KEEP,
					workRequest,
				)
		}

		fun cancelWork(context: Context) {
			WorkManager.getInstance(context).cancelUniqueWork(uniqueWorkName)
		}

		fun getRepeatInterval() = 30L to TimeUnit.MINUTES
	}
}
