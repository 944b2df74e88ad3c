/*
 * Shows a grid of cards in which one entry may start highlighted, chosen once from the fragment
 * arguments set by newInstance. onViewCreated styles the views, highlights the image and label
 * that match the selected item, and wires the click listeners. Three columns report an action
 * string to the parent WebViewFragment. Three images open fixed https URLs through ACTION_VIEW
 * intents. The underlined label clears the session cookie and asks the parent to log out. The
 * parent is called only when it is a WebViewFragment; otherwise those clicks do nothing.
 */
package de.jalvenex.android.ui.fragment.webview

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import app.push.AppLogReader
import app.push.DialogFactory
import app.push.SessionCookies
import binding.CardGridBinding
import de.jalvenex.android.R
import org.koin.android.ext.android.inject

class MoreFragment : Fragment() {

    /**
     * Holds the inflated view binding, which onCreateView sets; the binding getter throws a
     * NullPointerException while this is null, so it must be used only after onCreateView.
     */
    private var _binding: CardGridBinding? = null
    private val binding get() = _binding!!

    private val appLogReader: AppLogReader by inject()
    /**
     * Read on first access and then cached; it is null when there are no arguments or when the
     * stored value is null.
     */
    private val selectedItem: String? by lazy { arguments?.getString(ARG_SELECTED_ITEMS_KEY, null) }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?) =
        CardGridBinding.inflate(inflater, parent, false).also { _binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Underlined because this label is clickable; its listener is wired at the end of
        // onViewCreated.
        binding.thirdLabel.paint.isUnderlineText = true

        binding.fifthLabel.visibility = View.GONE

        // Ambient and spot shadow colours on a view exist only from API 28, so older devices keep
        // the default shadow.
        if (Build.VERSION.SDK_INT >= 28) {
            binding.cardView.outlineAmbientShadowColor = ContextCompat.getColor(requireContext(), R.color.purple_shadow)
            binding.cardView.outlineSpotShadowColor = ContextCompat.getColor(requireContext(), R.color.purple_shadow)
        }

        // Picks the image and label to mark for the selected item; for example "action_support"
        // yields thirdImage and secondLabel, while null or any unknown value yields a null pair,
        // so the safe calls below change nothing.
        val (imageView, textView) = when (selectedItem) {
            "action_option" -> {
                binding.fifthImage to binding.fourthLabel
            }

            "action_friends" -> {
                binding.secondImage to binding.firstLabel
            }

            "action_support" -> {
                binding.thirdImage to binding.secondLabel
            }

            else -> {
                null to null
            }
        }

        imageView?.isSelected = true
        textView?.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))

        // Each column sends its own action string to the parent, and these are the same strings
        // matched in the when above.
        binding.rightColumn.apply {
            setOnClickListener { onOptionClick(it) }
        }
        binding.leftColumn.apply {
            setOnClickListener { onFriendsClick(it) }
        }
        binding.centerColumn.apply {
            setOnClickListener { onSupportClick(it) }
        }

        binding.fourthImage.apply {
            setOnClickListener { onInstagramClick(it) }
        }
        binding.firstImage.apply {
            setOnClickListener { onFacebookClick(it) }
        }
        binding.sixthImage.apply {
            setOnClickListener { onTwitterClick(it) }
        }

        binding.thirdLabel.apply {
            setOnClickListener { onMoreMenuClick(it) }
        }
    }

    private fun onOptionClick(view: View?) {
        val parentFragment = this.parentFragment
        if (parentFragment is WebViewFragment) {
            parentFragment.onMoreMenuAction("action_option")
        }
    }

    private fun onFriendsClick(view: View?) {
        val parentFragment = this.parentFragment
        if (parentFragment is WebViewFragment) {
            parentFragment.onMoreMenuAction("action_friends")
        }
    }

    private fun onSupportClick(view: View?) {
        val parentFragment = this.parentFragment
        if (parentFragment is WebViewFragment) {
            parentFragment.onMoreMenuAction("action_support")
        }
    }

    /**
     * Opens the fixed URL in whatever app handles ACTION_VIEW; startActivity throws
     * ActivityNotFoundException if no app does.
     */
    private fun onInstagramClick(view: View) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/example_brand")))
    }

    private fun onFacebookClick(view: View) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/example_brand")))
    }

    private fun onTwitterClick(view: View) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/example_brand")))
    }

    /**
     * The cookie is cleared first and whatever the parent's type is, so it is gone even when no
     * logout call follows.
     */
    private fun onMoreMenuClick(view: View) {
        SessionCookies.clearSessionCookie()

        val parentFragment = this.parentFragment
        if (parentFragment is WebViewFragment) {
            parentFragment.logout("More Menu click")
        }
    }

    private fun onInfoClick(view: View) {
        DialogFactory(requireContext()).createMessageDialog(appLogReader.readLog()).show()
    }

    companion object {
        private const val ARG_SELECTED_ITEMS_KEY = "argSelectedItemsArg"

        /**
         * A null selectedItem is stored as a null value, so the key exists but no item is highlighted.
         */
        fun newInstance(selectedItem: String?): MoreFragment {
            val moreFragment = MoreFragment()
            moreFragment.arguments = bundleOf(ARG_SELECTED_ITEMS_KEY to selectedItem)
            return moreFragment
        }
    }
}
