package app.push

import android.net.Uri
import android.view.Menu
import android.view.MenuItem
import config.BaseUrlProvider

/** This URI with [key]=[value] added to its query; a null value adds nothing. */
fun Uri.appendQueryParam(key: String, value: String?): Uri =
    if (value == null) this else buildUpon().appendQueryParameter(key, value).build()

/** A web page outside the portal: http(s) on another host than the base URL's. */
fun Uri.isExternalUrl(): Boolean =
    scheme in setOf("http", "https") && host != Uri.parse(BaseUrlProvider.getBaseUrl()).host

fun Uri.isPdfLink(): Boolean = path?.endsWith(".pdf", ignoreCase = true) == true

/** The menu's items in order. */
fun Menu.menuItems(): List<MenuItem> = (0 until size()).map { getItem(it) }
