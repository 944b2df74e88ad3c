package app.push

import cloud.ralsavia.android.RalsaVia
import cloud.ralsavia.android.model.EZTag
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import util.PushAttributes

/** The app's hand on the push SDK: tags, the notification answer and the user's attributes go to [RalsaVia]. */
class RalsaViaUnleashWrapper(private val scope: CoroutineScope) {

    fun addTag(tag: EZTag) {
        scope.launch { RalsaVia.addTags(listOf(tag)) }
    }

    /** The user's answer to the notification permission. */
    fun setPushEnabled(enabled: Boolean) {
        scope.launch { RalsaVia.permission(enabled) }
    }

    /** Replaces the user's attribute tags: those without a value are removed. */
    fun setAttributes(attributes: PushAttributes) {
        scope.launch {
            val (set, cleared) = attributes.tags.partition { !it.value.isNullOrEmpty() }
            RalsaVia.addTags(set)
            RalsaVia.removeTags(cleared.mapNotNull { it.key })
        }
    }
}
