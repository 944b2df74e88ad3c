/*
 * Resolves a RalsaViaUnleashWrapper from the Koin scope of the given component, as a function that
 * can be called later.
 */
package de.jalvenex.android.ui.fragment.webview

import android.content.ComponentCallbacks
import app.push.RalsaViaUnleashWrapper
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class KoinInjectProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> RalsaViaUnleashWrapper {
    /**
     * Every call resolves again and passes the optional qualifier and parameter producer through
     * unchanged.
     */
    override fun invoke(): RalsaViaUnleashWrapper = callbacks.getKoinScope().get(
        RalsaViaUnleashWrapper::class,
        qualifier,
        parameters
    )
}
