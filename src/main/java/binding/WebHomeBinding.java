/*
 * Gives typed access to the views of the web_home layout. inflate builds the tree and can attach
 * it to a parent. bind finds 13 child views by ID, including a FragmentContainerView, a
 * BottomNavigationView and a SimonWebView. The constructor stores them, with the root, in public
 * final fields. bind returns a complete binding or throws, naming the first missing ID.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import de.jalvenex.android.R;
import de.jalvenex.android.ui.fragment.webview.SimonWebView;

public final class WebHomeBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final AppCompatImageView logoImage;

    @NonNull
    public final BottomNavigationView bottomNavigation;

    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final Button firstButton;

    @NonNull
    public final Button secondButton;

    @NonNull
    public final Button thirdButton;

    @NonNull
    public final AppCompatImageView menuImage;

    @NonNull
    public final ConstraintLayout headerLayout;

    @NonNull
    public final ConstraintLayout footerLayout;

    /**
     * This binding only holds the reference to the container and adds no fragment to it itself.
     */
    @NonNull
    public final FragmentContainerView fragmentContainer;

    @NonNull
    public final ProgressBar loadingBar;

    @NonNull
    public final AppCompatImageView closeImage;

    /**
     * Declared with the SimonWebView type, so the view with ID web_view must be of that class or a
     * subclass for bind to succeed.
     */
    @NonNull
    public final SimonWebView webView;

    public WebHomeBinding(
        @NonNull ConstraintLayout rootLayout,
        @NonNull AppCompatImageView logoImage,
        @NonNull BottomNavigationView bottomNavigation,
        @NonNull ConstraintLayout contentLayout,
        @NonNull Button firstButton,
        @NonNull Button secondButton,
        @NonNull Button thirdButton,
        @NonNull AppCompatImageView menuImage,
        @NonNull ConstraintLayout headerLayout,
        @NonNull ConstraintLayout footerLayout,
        @NonNull FragmentContainerView fragmentContainer,
        @NonNull ProgressBar loadingBar,
        @NonNull AppCompatImageView closeImage,
        @NonNull SimonWebView webView
    ) {
        this.rootLayout = rootLayout;
        this.logoImage = logoImage;
        this.bottomNavigation = bottomNavigation;
        this.contentLayout = contentLayout;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.thirdButton = thirdButton;
        this.menuImage = menuImage;
        this.headerLayout = headerLayout;
        this.footerLayout = footerLayout;
        this.fragmentContainer = fragmentContainer;
        this.loadingBar = loadingBar;
        this.closeImage = closeImage;
        this.webView = webView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static WebHomeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WebHomeBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        // attachToRoot is always false, so the layout's own root comes back. A non-null parent
        // still supplies layout params for it.
        View root = inflater.inflate(R.layout.web_home, parent, false);
        // A true attachToParent needs a non-null parent, or addView on null throws
        // NullPointerException. The attach happens before bind, so a failed bind leaves the root
        // in parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WebHomeBinding bind(@NonNull View rootView) {
        // Set before every lookup, so after a break it names the view that was not found.
        int id;
        // Each null lookup breaks out to the throw below, and only a full run of all 13 lookups
        // reaches the return.
        missingId: {
            id = R.id.logo_image;
            AppCompatImageView logoImage = ViewBindings.findChildViewById(rootView, id);
            if (logoImage == null) {
                break missingId;
            }

            id = R.id.bottom_navigation;
            BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
            if (bottomNavigation == null) {
                break missingId;
            }

            id = R.id.content_layout;
            // content_layout is also the ID that the blur_frame binding resolves for its
            // panelFour; each binding searches only the tree it is given.
            ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.first_button;
            Button firstButton = ViewBindings.findChildViewById(rootView, id);
            if (firstButton == null) {
                break missingId;
            }

            id = R.id.second_button;
            Button secondButton = ViewBindings.findChildViewById(rootView, id);
            if (secondButton == null) {
                break missingId;
            }

            id = R.id.third_button;
            Button thirdButton = ViewBindings.findChildViewById(rootView, id);
            if (thirdButton == null) {
                break missingId;
            }

            id = R.id.menu_image;
            AppCompatImageView menuImage = ViewBindings.findChildViewById(rootView, id);
            if (menuImage == null) {
                break missingId;
            }

            id = R.id.header_layout;
            ConstraintLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
            if (headerLayout == null) {
                break missingId;
            }

            id = R.id.footer_layout;
            ConstraintLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
            if (footerLayout == null) {
                break missingId;
            }

            id = R.id.fragment_container;
            FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
            if (fragmentContainer == null) {
                break missingId;
            }

            id = R.id.loading_bar;
            ProgressBar loadingBar = ViewBindings.findChildViewById(rootView, id);
            if (loadingBar == null) {
                break missingId;
            }

            id = R.id.close_image;
            AppCompatImageView closeImage = ViewBindings.findChildViewById(rootView, id);
            if (closeImage == null) {
                break missingId;
            }

            id = R.id.web_view;
            // Last lookup: if only web_view is absent, the other 12 succeed, id is left as
            // R.id.web_view, and the message names it.
            SimonWebView webView = ViewBindings.findChildViewById(rootView, id);
            if (webView == null) {
                break missingId;
            }

            // The cast throws ClassCastException unless web_home's root element is a
            // ConstraintLayout.
            return new WebHomeBinding((ConstraintLayout) rootView, logoImage, bottomNavigation,
                    contentLayout, firstButton, secondButton, thirdButton, menuImage, headerLayout,
                    footerLayout, fragmentContainer, loadingBar, closeImage, webView);
        }
        // getResourceName turns the numeric ID into its package:type/entry name for the exception
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
