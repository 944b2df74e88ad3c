/*
 * Gives typed access to the views of the blur_frame layout. inflate builds the view tree from the
 * layout resource, can add it to a parent, and hands the root to bind. bind looks up 32 child
 * views by resource ID in a fixed order. Only if all of them are found does it pass them, with the
 * root, to the constructor, which stores them in public final fields. If any lookup fails, bind
 * throws and never returns a partial binding. Callers reach the top-level view through getRoot and
 * the child views through the fields.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import eightbitlab.com.blurview.BlurView;

import de.jalvenex.android.R;

/**
 * Holds plain references fixed at bind time, so a view that is later removed from the tree or
 * replaced is still the one its field points to.
 */
public final class BlurFrameBinding implements ViewBinding {
    /**
     * Top-level view of the tree: the same object bind received, and the one getRoot returns.
     */
    @NonNull
    public final FrameLayout rootLayout;

    @NonNull
    public final AppCompatImageView iconImage;

    /**
     * Typed as the BlurView from the eightbitlab blurview library, so the view with ID blur_view
     * must be of that class for the lookup in bind to succeed.
     */
    @NonNull
    public final BlurView blurView;

    @NonNull
    public final AppCompatTextView titleText;

    @NonNull
    public final AppCompatImageButton backButton;

    @NonNull
    public final AppCompatTextView subtitleText;

    @NonNull
    public final ConstraintLayout panelOne;

    @NonNull
    public final ConstraintLayout panelTwo;

    @NonNull
    public final ConstraintLayout panelThree;

    @NonNull
    public final ConstraintLayout panelFour;

    @NonNull
    public final ConstraintLayout panelFive;

    @NonNull
    public final ConstraintLayout panelSix;

    @NonNull
    public final AppCompatEditText searchInput;

    @NonNull
    public final AppCompatEditText emailInput;

    @NonNull
    public final ConstraintLayout footerPanel;

    @NonNull
    public final AppCompatImageView leftIcon;

    @NonNull
    public final AppCompatImageView rightIcon;

    @NonNull
    public final AppCompatImageView topIcon;

    @NonNull
    public final AppCompatImageView bottomIcon;

    @NonNull
    public final ConstraintLayout bannerPanel;

    @NonNull
    public final ConstraintLayout actionPanel;

    @NonNull
    public final AppCompatButton submitButton;

    @NonNull
    public final AppCompatTextView labelOne;

    @NonNull
    public final AppCompatTextView labelTwo;

    @NonNull
    public final ImageView badgeImage;

    @NonNull
    public final ConstraintLayout cardPanel;

    @NonNull
    public final AppCompatTextView captionOne;

    @NonNull
    public final AppCompatTextView captionTwo;

    @NonNull
    public final AppCompatTextView captionThree;

    @NonNull
    public final AppCompatTextView captionFour;

    @NonNull
    public final AppCompatTextView captionFive;

    @NonNull
    public final AppCompatTextView captionSix;

    @NonNull
    public final AppCompatTextView captionSeven;

    public BlurFrameBinding(
        @NonNull FrameLayout rootLayout,
        @NonNull AppCompatImageView iconImage,
        @NonNull BlurView blurView,
        @NonNull AppCompatTextView titleText,
        @NonNull AppCompatImageButton backButton,
        @NonNull AppCompatTextView subtitleText,
        @NonNull ConstraintLayout panelOne,
        @NonNull ConstraintLayout panelTwo,
        @NonNull ConstraintLayout panelThree,
        @NonNull ConstraintLayout panelFour,
        @NonNull ConstraintLayout panelFive,
        @NonNull ConstraintLayout panelSix,
        @NonNull AppCompatEditText searchInput,
        @NonNull AppCompatEditText emailInput,
        @NonNull ConstraintLayout footerPanel,
        @NonNull AppCompatImageView leftIcon,
        @NonNull AppCompatImageView rightIcon,
        @NonNull AppCompatImageView topIcon,
        @NonNull AppCompatImageView bottomIcon,
        @NonNull ConstraintLayout bannerPanel,
        @NonNull ConstraintLayout actionPanel,
        @NonNull AppCompatButton submitButton,
        @NonNull AppCompatTextView labelOne,
        @NonNull AppCompatTextView labelTwo,
        @NonNull ImageView badgeImage,
        @NonNull ConstraintLayout cardPanel,
        @NonNull AppCompatTextView captionOne,
        @NonNull AppCompatTextView captionTwo,
        @NonNull AppCompatTextView captionThree,
        @NonNull AppCompatTextView captionFour,
        @NonNull AppCompatTextView captionFive,
        @NonNull AppCompatTextView captionSix,
        @NonNull AppCompatTextView captionSeven
    ) {
        this.rootLayout = rootLayout;
        this.iconImage = iconImage;
        this.blurView = blurView;
        this.titleText = titleText;
        this.backButton = backButton;
        this.subtitleText = subtitleText;
        this.panelOne = panelOne;
        this.panelTwo = panelTwo;
        this.panelThree = panelThree;
        this.panelFour = panelFour;
        this.panelFive = panelFive;
        this.panelSix = panelSix;
        this.searchInput = searchInput;
        this.emailInput = emailInput;
        this.footerPanel = footerPanel;
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
        this.topIcon = topIcon;
        this.bottomIcon = bottomIcon;
        this.bannerPanel = bannerPanel;
        this.actionPanel = actionPanel;
        this.submitButton = submitButton;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.badgeImage = badgeImage;
        this.cardPanel = cardPanel;
        this.captionOne = captionOne;
        this.captionTwo = captionTwo;
        this.captionThree = captionThree;
        this.captionFour = captionFour;
        this.captionFive = captionFive;
        this.captionSix = captionSix;
        this.captionSeven = captionSeven;
    }

    /**
     * Satisfies ViewBinding with the narrower FrameLayout return type, so callers get the root
     * without casting.
     */
    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootLayout;
    }

    /**
     * Inflates with no parent, so the root is not attached and no parent supplies layout params
     * for it; the caller adds it to a container later.
     */
    @NonNull
    public static BlurFrameBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BlurFrameBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        // attachToRoot is always false here, so inflate returns the layout's own root rather than
        // the parent. A non-null parent is still used to build layout params for that root.
        // Attaching is done separately below.
        View root = inflater.inflate(R.layout.blur_frame, parent, false);
        // A true attachToParent needs a non-null parent; with a null parent, addView is called on
        // null and throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after the attach, so if a view is missing the exception is thrown with the
        // root already inside parent.
        return bind(root);
    }

    @NonNull
    public static BlurFrameBinding bind(@NonNull View rootView) {
        // Set before every lookup, so after a break it still holds the ID of the view that was not
        // found.
        int id;
        // Labelled block: each failed lookup breaks out to the error code after it, and the return
        // inside is reached only when all 32 views exist. Lookups run in field order, so when
        // several views are missing the first one in this order is reported. For example, if
        // caption_three is absent, 28 lookups succeed, id is left as R.id.caption_three, and the
        // message names it.
        missingId: {
            id = R.id.icon_image;
            // findChildViewById returns null when no view with this ID is found under rootView.
            // Its generic result is cast to the local's type on assignment, so a view of a
            // different class with this ID throws ClassCastException here instead of breaking.
            AppCompatImageView iconImage = ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            id = R.id.blur_view;
            BlurView blurView = ViewBindings.findChildViewById(rootView, id);
            if (blurView == null) {
                break missingId;
            }

            id = R.id.title_text;
            AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.back_button;
            AppCompatImageButton backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.subtitle_text;
            AppCompatTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = R.id.panel_one;
            ConstraintLayout panelOne = ViewBindings.findChildViewById(rootView, id);
            if (panelOne == null) {
                break missingId;
            }

            id = R.id.panel_two;
            ConstraintLayout panelTwo = ViewBindings.findChildViewById(rootView, id);
            if (panelTwo == null) {
                break missingId;
            }

            id = R.id.panel_three;
            ConstraintLayout panelThree = ViewBindings.findChildViewById(rootView, id);
            if (panelThree == null) {
                break missingId;
            }

            // The view for panelFour is found by the ID content_layout, so the layout must hold a
            // ConstraintLayout with that ID; renaming it in the layout means changing this lookup.
            id = R.id.content_layout;
            ConstraintLayout panelFour = ViewBindings.findChildViewById(rootView, id);
            if (panelFour == null) {
                break missingId;
            }

            id = R.id.panel_five;
            ConstraintLayout panelFive = ViewBindings.findChildViewById(rootView, id);
            if (panelFive == null) {
                break missingId;
            }

            id = R.id.panel_six;
            ConstraintLayout panelSix = ViewBindings.findChildViewById(rootView, id);
            if (panelSix == null) {
                break missingId;
            }

            id = R.id.search_input;
            AppCompatEditText searchInput = ViewBindings.findChildViewById(rootView, id);
            if (searchInput == null) {
                break missingId;
            }

            id = R.id.email_input;
            AppCompatEditText emailInput = ViewBindings.findChildViewById(rootView, id);
            if (emailInput == null) {
                break missingId;
            }

            id = R.id.footer_panel;
            ConstraintLayout footerPanel = ViewBindings.findChildViewById(rootView, id);
            if (footerPanel == null) {
                break missingId;
            }

            id = R.id.left_icon;
            AppCompatImageView leftIcon = ViewBindings.findChildViewById(rootView, id);
            if (leftIcon == null) {
                break missingId;
            }

            id = R.id.right_icon;
            AppCompatImageView rightIcon = ViewBindings.findChildViewById(rootView, id);
            if (rightIcon == null) {
                break missingId;
            }

            id = R.id.top_icon;
            AppCompatImageView topIcon = ViewBindings.findChildViewById(rootView, id);
            if (topIcon == null) {
                break missingId;
            }

            id = R.id.bottom_icon;
            AppCompatImageView bottomIcon = ViewBindings.findChildViewById(rootView, id);
            if (bottomIcon == null) {
                break missingId;
            }

            id = R.id.banner_panel;
            ConstraintLayout bannerPanel = ViewBindings.findChildViewById(rootView, id);
            if (bannerPanel == null) {
                break missingId;
            }

            id = R.id.action_panel;
            ConstraintLayout actionPanel = ViewBindings.findChildViewById(rootView, id);
            if (actionPanel == null) {
                break missingId;
            }

            id = R.id.submit_button;
            AppCompatButton submitButton = ViewBindings.findChildViewById(rootView, id);
            if (submitButton == null) {
                break missingId;
            }

            id = R.id.label_one;
            AppCompatTextView labelOne = ViewBindings.findChildViewById(rootView, id);
            if (labelOne == null) {
                break missingId;
            }

            id = R.id.label_two;
            AppCompatTextView labelTwo = ViewBindings.findChildViewById(rootView, id);
            if (labelTwo == null) {
                break missingId;
            }

            id = R.id.badge_image;
            // Typed as plain ImageView, unlike the AppCompatImageView lookups for the other icons,
            // so any ImageView subclass with ID badge_image passes.
            ImageView badgeImage = ViewBindings.findChildViewById(rootView, id);
            if (badgeImage == null) {
                break missingId;
            }

            id = R.id.card_panel;
            ConstraintLayout cardPanel = ViewBindings.findChildViewById(rootView, id);
            if (cardPanel == null) {
                break missingId;
            }

            id = R.id.caption_one;
            AppCompatTextView captionOne = ViewBindings.findChildViewById(rootView, id);
            if (captionOne == null) {
                break missingId;
            }

            id = R.id.caption_two;
            AppCompatTextView captionTwo = ViewBindings.findChildViewById(rootView, id);
            if (captionTwo == null) {
                break missingId;
            }

            id = R.id.caption_three;
            AppCompatTextView captionThree = ViewBindings.findChildViewById(rootView, id);
            if (captionThree == null) {
                break missingId;
            }

            id = R.id.caption_four;
            AppCompatTextView captionFour = ViewBindings.findChildViewById(rootView, id);
            if (captionFour == null) {
                break missingId;
            }

            id = R.id.caption_five;
            AppCompatTextView captionFive = ViewBindings.findChildViewById(rootView, id);
            if (captionFive == null) {
                break missingId;
            }

            id = R.id.caption_six;
            AppCompatTextView captionSix = ViewBindings.findChildViewById(rootView, id);
            if (captionSix == null) {
                break missingId;
            }

            id = R.id.caption_seven;
            AppCompatTextView captionSeven = ViewBindings.findChildViewById(rootView, id);
            if (captionSeven == null) {
                break missingId;
            }

            // The cast throws ClassCastException unless blur_frame's root element is a
            // FrameLayout; getRoot's return type relies on this.
            return new BlurFrameBinding((FrameLayout) rootView, iconImage, blurView, titleText,
                    backButton, subtitleText, panelOne, panelTwo, panelThree, panelFour,
                    panelFive, panelSix, searchInput, emailInput, footerPanel, leftIcon,
                    rightIcon, topIcon, bottomIcon, bannerPanel, actionPanel, submitButton,
                    labelOne, labelTwo, badgeImage, cardPanel, captionOne, captionTwo,
                    captionThree, captionFour, captionFive, captionSix, captionSeven);
        }
        // Reached only through a break. getResourceName turns the numeric ID into its
        // package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing instead of returning null means bind and both inflate methods either yield a
        // binding with every field set or fail.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
