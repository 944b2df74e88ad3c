package apollo.errors

import annotations.ApolloApi

// Prints the stack trace of exceptions nobody handled
private val DefaultExceptionHandler: (Throwable) -> Unit = {
  println("Apollo: unhandled exception")
  it.printStackTrace()
}

/**
 * Reassign this to route unhandled exceptions elsewhere. The default prints them to the console.
 */
@ApolloApi
var exceptionHandler: (Throwable) -> Unit = DefaultExceptionHandler
