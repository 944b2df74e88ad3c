/*
 * Declares a plain Exception subclass whose only state is its message.
 */
package de.jalvenex.android.utils

class NonFatalException(message: String): Exception(message)
