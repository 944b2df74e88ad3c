package app.push

import cloud.ralsavia.android.model.EZTag

/** The app state tag that the portal keeps in step with the push backend. */
object PushTags {
    fun currentTag() = EZTag("logged_in", SecuredPreferences.isLoggedIn().toString())
}
