package push

import cloud.ralsavia.android.model.EZTag

/** The app was started. */
fun initTag() = EZTag("app_start", System.currentTimeMillis().toString())

/** The user logged in. */
fun loginTag() = EZTag("last_login", System.currentTimeMillis().toString())

/** How the user authenticated. */
fun authTag() = EZTag("auth_method", "password")
