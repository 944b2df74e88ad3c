package cloud.ralsavia.android.config

/** The app configures the SDK's logging with the core's levels. */
typealias LogLevel = cloud.ralsavia.core.LogLevel
