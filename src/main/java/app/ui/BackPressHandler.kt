package app.ui

/** A screen that may take the back press; true when it did. */
interface BackPressHandler {
    fun onBackPressed(): Boolean
}
