/*
 * Models a screen's state as loading, a success carrying a value, or an error.
 */
package app.push

sealed class ViewState {
    class SuccessState<T>(val value: T) : ViewState()
    class ErrorState(val exception: Exception) : ViewState()
    data object Loading : ViewState()
}
