// Stand-in for the BlurView widget library, which no registry serves: a view that lays out its
// children like a FrameLayout. The blur itself is a renderer's work and is not drawn here.
package eightbitlab.com.blurview

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

class BlurView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /** What the blur is set up with; each setter returns it for chaining. */
    class BlurSettings internal constructor(val root: ViewGroup) {
        var algorithm: RenderScriptBlur? = null
            private set
        var radius = 0f
            private set
        var autoUpdate = false
            private set
        var fixedTransformationMatrix = false
            private set

        fun setBlurAlgorithm(algorithm: RenderScriptBlur) = apply { this.algorithm = algorithm }
        fun setBlurRadius(radius: Float) = apply { this.radius = radius }
        fun setBlurAutoUpdate(enabled: Boolean) = apply { autoUpdate = enabled }
        fun setHasFixedTransformationMatrix(fixed: Boolean) = apply { fixedTransformationMatrix = fixed }
    }

    var settings: BlurSettings? = null
        private set

    /**
     * Only keeps the settings; the library's setupWith returns a facade and starts blurring the
     * root behind this view.
     */
    fun setupWith(root: ViewGroup): BlurSettings = BlurSettings(root).also { settings = it }
}

/** The blur algorithm the app chooses; nothing is rendered by the stand-in. */
class RenderScriptBlur(context: Context)
