/*
 * Three singleton states for an authentication result: granted, denied or undefined.
 */
package app.auth

sealed class AuthStatus {
    data object Granted : AuthStatus()
    data object Denied : AuthStatus()
    data object Undefined : AuthStatus()
}
