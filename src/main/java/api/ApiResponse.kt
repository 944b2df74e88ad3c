package api

/** An answer of the carrier's REST API: its HTTP status with the body it carries. */
typealias ApiResponse<T> = retrofit2.Response<T>
