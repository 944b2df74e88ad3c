/*
 * Draws a full-screen box in the page background colour with one image centred at a fixed 200 by
 * 70 dp. It holds no state and takes no input.
 */
package splash

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import de.jalvenex.android.R

/** The splash screen: the brand mark on the page background while the start checks run. */
@Composable
fun SplashScreen() {
    Box(
        modifier = Modifier.fillMaxSize().background(colorResource(id = R.color.page_background)),
        contentAlignment = Alignment.Center,
    ) {
        // A null contentDescription makes accessibility services treat the image as decorative.
        Image(painter = painterResource(id = R.drawable.tall), contentDescription = null, modifier = Modifier.size(200.dp, 70.dp))
    }
}
