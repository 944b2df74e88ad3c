package theme

import androidx.compose.ui.text.font.FontFamily

/** The app's typeface in Compose screens: the platform's sans serif. */
val appFontFamily: FontFamily = FontFamily.SansSerif
