/*
 * Inflates the image strip with no parent and counts the five image views whose parent is the root
 * itself, so all five must be direct children.
 */
package binding

import android.view.LayoutInflater
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ImageStripBindingTest {

    @Test
    fun inflatesTheFiveImagesOfTheStrip() {
        val binding = ImageStripBinding.inflate(LayoutInflater.from(RuntimeEnvironment.getApplication()))

        assertEquals(5, listOf(binding.imageOne, binding.imageTwo, binding.imageThree, binding.imageFour, binding.imageFive)
            .map { it.parent }.filter { it === binding.root }.size)
    }
}
