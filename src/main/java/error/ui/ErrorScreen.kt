/*
 * Renders a full-screen error page from the UiState held by a UiModel, and draws nothing unless
 * that state is an ErrorState. The state's errorCode picks the icon, message and button label
 * together. Its isLoading flag swaps the action button for a wait message with a spinner. Pressing
 * the button calls retry() on the model, and the screen changes only when uiState emits a new
 * value.
 */
package error.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import de.jalvenex.android.R
import de.jalvenex.android.ui.UiModel
import de.jalvenex.android.ui.UiState
import theme.appFontFamily

@Composable
fun ErrorScreen(viewModel: UiModel) {
    // Collection runs only while the lifecycle is at least STARTED. Reading value here subscribes
    // this composition, so each new emission recomposes the screen.
    val state = viewModel.uiState.collectAsStateWithLifecycle().value
    // For any other state type the function emits no UI at all. The is check also smart-casts
    // state, so errorCode and isLoading can be read below.
    if (state is UiState.ErrorState) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(colorResource(id = R.color.page_background)),
            contentAlignment = Alignment.Center,
        ) {
            // Box stacks its children in order, so this cropped full-size image is the bottom
            // layer behind everything else.
            Image(
                painter = painterResource(id = R.drawable.f2_icons_ydk),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
            // This image is drawn above the background. It has no alignment of its own, so the
            // Box's contentAlignment centres it, and the Column drawn next covers the same area.
            Image(
                painter = painterResource(id = R.drawable.tall),
                contentDescription = null,
                modifier = Modifier
                    .padding(25.dp)
                    .size(100.dp, 35.dp),
            )
            // Top layer: it fills the screen and centres the icon, message and action slot both
            // ways.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(25.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // One Triple is destructured so that icon, message and button label always change
                // together. Only code -2 selects the error icon, the unknown-error text and the
                // retry label. Every other value, such as -1 or 0, falls to the no-network icon
                // with the refresh label.
                val (iconRes, messageRes, buttonRes) = when (state.errorCode) {
                    -2 -> Triple(
                        R.drawable.error_icon,
                        R.string.error_unknown,
                        R.string.btn_retry
                    )
                    else -> Triple(
                        R.drawable.wifi_icon,
                        R.string.error_no_network,
                        R.string.btn_refresh
                    )
                }
                Image(
                    painter = painterResource(id = iconRes),
                    contentDescription = "",
                    modifier = Modifier
                        .padding(bottom = 18.dp)
                        .width(112.dp),
                )
                Text(
                    text = stringResource(id = messageRes),
                    modifier = Modifier
                        .padding(start = 32.dp, top = 28.dp, end = 32.dp)
                        .align(Alignment.CenterHorizontally),
                    color = colorResource(id = R.color.logout_button_text),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = appFontFamily,
                    textAlign = TextAlign.Center
                )
                // There is a fixed 30.dp gap above the action slot. The loading column and the
                // button are both given height 40.dp, so switching between them keeps the slot's
                // height.
                Box(
                    modifier = Modifier.padding(top = 30.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // While loading, the button is removed, so retry cannot be pressed again until
                    // isLoading turns false.
                    if (state.isLoading) {
                        Column(
                            modifier = Modifier.height(40.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text(
                                text = stringResource(id = R.string.dialog_please_wait),
                                fontFamily = appFontFamily,
                                textAlign = TextAlign.Center
                            )
                            CircularProgressIndicator(
                                modifier = Modifier.padding(top = 5.dp)
                            )
                        }
                    } else {
                        // This onClick is the only way this screen calls back into the model. The
                        // button's colours and border reuse logout_button_text, the same colour as
                        // the message.
                        OutlinedButton(
                            onClick = { viewModel.retry() },
                            modifier = Modifier.height(40.dp),
                            shape = RoundedCornerShape(8.dp),
                            colors = ButtonDefaults.outlinedButtonColors(
                                containerColor = Color.Transparent,
                                contentColor = colorResource(id = R.color.logout_button_text)
                            ),
                            border = BorderStroke(
                                1.dp,
                                color = colorResource(id = R.color.logout_button_text)
                            )
                        ) {
                            Text(
                                text = stringResource(id = buttonRes),
                                color = colorResource(id = R.color.logout_button_text),
                                fontSize = 18.sp,
                                fontWeight = FontWeight.Bold,
                                fontFamily = appFontFamily
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * The preview builds a fresh UiModel, so it shows content only if that model's initial uiState is
 * an ErrorState.
 */
@Preview(showBackground = true, widthDp = 320, heightDp = 640)
@Composable
fun ErrorScreenPreview() {
    ErrorScreen(UiModel())
}
