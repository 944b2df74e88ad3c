package de.jalvenex.android.workmanager

import Ee.c_2
import Ee.j_2
import Ib.AppLogReader
import Ib.SecuredPreferences
import Lb.AppWidgetStateDefinition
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
import k3.w_2
import m3.L_2
import m3.b
import app.widget.WidgetQuery
import rb.VolumeLevel
import t5.I_2
import t5.i_2
import t5.z_2
import app.cache.r

class AppWidgetUpdater(
	private val apolloClient: m6.b_2,
	private val appContext: Context,
	params: WorkerParameters,
	private val fileLog: AppLogReader,
) : CoroutineWorker(appContext, params) {

	override suspend fun doWork(): Result {
		val glanceIds = L_2(appContext).p(AppWidget::class.java)

		// Without an access token, the query is skipped and the error view is shown. Success is
		// returned so the worker does not retry until the next period.
		if (SecuredPreferences.accessToken.isEmpty()) {
			setWidgetState(glanceIds, AppWidgetState.Unavailable("Deine Daten k\u00f6nnen derzeit nicht geladen werden."))
			fileLog.log("accessToken is empty. Show error view")
			return Result.success()
		}
		val result =
			try {
				apolloClient
					.J(WidgetQuery())
					.r(
						v6.i_2.NetworkOnly,
					).s()
			} catch (e: Exception) {
				FirebaseCrashlytics.getInstance().apply {
					recordException(e)
				}
				// Every failure returns retry. errorHandling only decides whether the widgets drop
				// their current view.
				errorHandling(e, glanceIds)
				Pf.b_2.a.d("${e.message} retry $runAttemptCount")
				fileLog.log("${e.message} retry $runAttemptCount")
				return Result.retry()
			}

		fileLog.log("return with result")

		result.c?.consumptions?.consumptionsForAppWidget?.let {
			val remainingDays = j_2.L(
				c_2.V0().L3(),
				it.validUntil,
			).P()

			val alertColor = "#${it.lowData?.color ?: "0"}".toColorInt()
			val lowDataState =
				when (it.lowData?.volume) {
					VolumeLevel.NORMAL -> VolumeState.NORMAL
					VolumeLevel.LOW -> VolumeState.LOW
					else -> VolumeState.LOW
				}
			// plural resource of the day unit for the remaining days
			val quantityString = appContext.resources.getQuantityString(2131886080, remainingDays)
			// Zero or negative remaining days show the "today" text.
			val remainingDataText =
				if (remainingDays > 0) {
					"Noch $remainingDays $quantityString g\u00fcltig"
				} else {
					"Noch heute g\u00fcltig"
				}

			val data =
				AppWidgetData(
					String.format(Locale.GERMANY, "%.2f", it.accumulated.used),
					it.unit.name,
					it.unit.translation,
					it.accumulated.total,
					it.percentageBar ?: 0.0,
					remainingDataText,
					c_2.V0().T(),
					alertColor,
					lowDataState,
				)
			setWidgetState(glanceIds, AppWidgetState.Available(data))
		}

		return Result.success()
	}

	private suspend fun errorHandling(
		e: Exception,
		glanceIds: List<w_2>,
	) {
		// 403 and 404 show the error view at once, whatever the attempt count.
		if (e is ApolloHttpException && (e.c() == 403 || e.c() == 404)) {
			setWidgetState(glanceIds, AppWidgetState.Unavailable("Deine Daten k\u00f6nnen derzeit nicht geladen werden."))
			return
		}
		// From the fourth attempt on, all widgets show the error view.
		if (runAttemptCount >= 3) {
			setWidgetState(glanceIds, AppWidgetState.Unavailable("Deine Daten k\u00f6nnen derzeit nicht geladen werden."))
		}
		// Only the first widget's stored state is checked, but all widgets are updated.
		val glanceId = glanceIds.firstOrNull() ?: return
		// a widget that still shows the loading state gets the error view
		if (r3.a(
				appContext,
				AppWidgetStateDefinition,
				glanceId,
			) is AppWidgetState.Loading
		) {
			setWidgetState(glanceIds, AppWidgetState.Unavailable("Deine Daten k\u00f6nnen derzeit nicht geladen werden."))
		}
	}

	private suspend fun setWidgetState(
		glanceIds: List<w_2>,
		state: AppWidgetState,
	) {
		// The state is stored for every widget before one update call redraws them.
		glanceIds.forEach { glanceId ->
			r3.d(appContext, AppWidgetStateDefinition, glanceId) {
				state
			}
		}
		AppWidget().b(appContext)
	}

	companion object {
		private const val uniqueWorkName: String = "glanceWidgetWorker"

		@Suppress("unused")
		fun enqueueWork(
			context: Context,
			replace: Boolean = false,
		) {
			val repeat = getRepeatInterval()
			// Linear backoff uses the same 30-minute step as the repeat interval.
			val workRequest = z_2
				.a_2(AppWidgetUpdater::class.java, repeat.first, repeat.second)
				.l(
					t5.a_2.LINEAR,
					repeat.first,
					repeat.second,
				).b()

			// KEEP leaves an existing schedule untouched. Replace cancels it and enqueues anew.
			I_2.q(context).l(
					uniqueWorkName,
					if (replace) i_2.CANCEL_AND_REENQUEUE else i_2.KEEP,
					workRequest,
				)
		}

		fun cancelWork(context: Context) {
			I_2.q(context).g(uniqueWorkName)
		}

		fun getRepeatInterval() = 30L to TimeUnit.MINUTES
	}
}
