/*
 * Checks that from() returns null for Robolectric's default application, which the test treats as
 * a device without the Topics API.
 */
package ads.topics

import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TopicsManagerFuturesTest {

    @Test
    fun deviceWithoutTheTopicsApiGetsNoManager() {
        assertNull(TopicsManagerFutures.from(RuntimeEnvironment.getApplication()))
    }
}
