package app.di

import app.login.LoginViewModel
import app.push.AppLogReader
import app.push.RalsaViaUnleashWrapper
import app.push.SecuredPreferences
import app.repository.Repository
import app.webview.WebViewFragmentViewModel
import auth.AuthServiceProvider
import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.network.okHttpClient
import config.BaseUrlProvider
import de.jalvenex.android.service.maintenance.MaintenanceServiceBuilder
import de.jalvenex.android.ui.UiModel
import de.jalvenex.android.workmanager.AppWidgetUpdater
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.androidx.workmanager.dsl.worker
import org.koin.dsl.module
import splash.SplashScreenViewModel

/** The app's Koin modules, which SimonApplication starts. */
object AppModule {

    /** The carrier's GraphQL API beside its REST API; requests carry the stored access token. */
    val apolloModule = module {
        single {
            ApolloClient.Builder()
                .serverUrl(BaseUrlProvider.get() + "graphql")
                .okHttpClient(
                    OkHttpClient.Builder().addInterceptor { chain ->
                        chain.proceed(
                            chain.request().newBuilder()
                                .header("Authorization", "Bearer " + SecuredPreferences.getAccessToken())
                                .build()
                        )
                    }.build()
                )
                .build()
        }
    }

    val repositoryModule = module {
        single { OkHttpClient() }
        single { AuthServiceProvider(get()) }
        single { Repository(get(), get()) }
    }

    val maintenanceModule = module {
        single { MaintenanceServiceBuilder(get()) }
    }

    val viewModelModule = module {
        viewModel { UiModel() }
        viewModel { SplashScreenViewModel(get()) }
        viewModel { LoginViewModel(get(), get()) }
        viewModel { WebViewFragmentViewModel(get(), get(), get()) }
    }

    val workerModule = module {
        worker { AppWidgetUpdater(get(), androidContext(), get(), get()) }
    }

    val storeModule = module {
        single { AppLogReader(androidContext()) }
    }

    val coroutineModule = module {
        single { CoroutineScope(SupervisorJob() + Dispatchers.IO) }
        single { RalsaViaUnleashWrapper(get()) }
    }
}
