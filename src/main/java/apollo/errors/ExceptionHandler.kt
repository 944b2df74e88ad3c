package apollo.errors

import com.apollographql.apollo3.annotations.ApolloInternal

// Prints the stack trace of exceptions nobody handled
private val DefaultExceptionHandler: (Throwable) -> Unit = {
  println("Apollo: unhandled exception")
  it.printStackTrace()
}

/**
 * Reassign this to route unhandled exceptions elsewhere. The default prints them to the console.
 */
@ApolloInternal
var exceptionHandler: (Throwable) -> Unit = DefaultExceptionHandler
