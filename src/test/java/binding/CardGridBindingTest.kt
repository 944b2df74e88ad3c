/*
 * Inflates the card grid binding under the app theme into a FrameLayout with attach set to true.
 * It checks that the root became the parent's first child, that thirdImage sits directly in
 * cardView, and that the three column views are distinct.
 */
package binding

import android.view.LayoutInflater
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CardGridBindingTest {

    @Test
    fun inflatesCardGridWithLibraryViewsAndAttachesToParent() {
        val context = RuntimeEnvironment.getApplication()
        context.setTheme(de.jalvenex.android.R.style.Theme_App)
        val parent = FrameLayout(context)

        val binding = CardGridBinding.inflate(LayoutInflater.from(context), parent, true)

        assertSame(binding.root, parent.getChildAt(0))
        assertSame(binding.thirdImage.parent, binding.cardView)
        assertEquals(3, listOf(binding.leftColumn, binding.centerColumn, binding.rightColumn).distinct().size)
    }
}
