/*
 * Gives typed access to the views of the card_grid layout. inflate builds the tree from the layout
 * resource and can add it to a parent, then bind finds 15 child views by ID. bind passes those
 * views, with the root, to the constructor, which keeps them in public final fields. bind either
 * returns a binding with every field set or throws, naming the first ID it couldn't find.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.jalvenex.android.R;

public final class CardGridBinding implements ViewBinding {
    /**
     * Top-level view of the tree: bind casts its argument to ConstraintLayout to fill this field,
     * and getRoot returns it.
     */
    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final LinearLayout leftColumn;

    @NonNull
    public final LinearLayout centerColumn;

    @NonNull
    public final LinearLayout rightColumn;

    @NonNull
    public final CardView cardView;

    @NonNull
    public final ImageView firstImage;

    @NonNull
    public final ImageView secondImage;

    @NonNull
    public final TextView firstLabel;

    @NonNull
    public final ImageView thirdImage;

    @NonNull
    public final TextView secondLabel;

    @NonNull
    public final ImageView fourthImage;

    @NonNull
    public final TextView thirdLabel;

    @NonNull
    public final ImageView fifthImage;

    @NonNull
    public final TextView fourthLabel;

    @NonNull
    public final TextView fifthLabel;

    @NonNull
    public final ImageView sixthImage;

    public CardGridBinding(
        @NonNull ConstraintLayout rootLayout,
        @NonNull LinearLayout leftColumn,
        @NonNull LinearLayout centerColumn,
        @NonNull LinearLayout rightColumn,
        @NonNull CardView cardView,
        @NonNull ImageView firstImage,
        @NonNull ImageView secondImage,
        @NonNull TextView firstLabel,
        @NonNull ImageView thirdImage,
        @NonNull TextView secondLabel,
        @NonNull ImageView fourthImage,
        @NonNull TextView thirdLabel,
        @NonNull ImageView fifthImage,
        @NonNull TextView fourthLabel,
        @NonNull TextView fifthLabel,
        @NonNull ImageView sixthImage
    ) {
        this.rootLayout = rootLayout;
        this.leftColumn = leftColumn;
        this.centerColumn = centerColumn;
        this.rightColumn = rightColumn;
        this.cardView = cardView;
        this.firstImage = firstImage;
        this.secondImage = secondImage;
        this.firstLabel = firstLabel;
        this.thirdImage = thirdImage;
        this.secondLabel = secondLabel;
        this.fourthImage = fourthImage;
        this.thirdLabel = thirdLabel;
        this.fifthImage = fifthImage;
        this.fourthLabel = fourthLabel;
        this.fifthLabel = fifthLabel;
        this.sixthImage = sixthImage;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    /**
     * Inflates with no parent, so the root is neither attached nor given layout params by a
     * parent.
     */
    @NonNull
    public static CardGridBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CardGridBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        // attachToRoot is always false, so the returned view is the layout's root. A non-null
        // parent still supplies layout params for it.
        View root = inflater.inflate(R.layout.card_grid, parent, false);
        // A true attachToParent needs a non-null parent; with a null parent, addView is called on
        // null and throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after the attach, so if it throws, the root stays inside parent.
        return bind(root);
    }

    @NonNull
    public static CardGridBinding bind(@NonNull View rootView) {
        // Updated before each lookup so that, after a break, it still holds the ID that failed.
        int id;
        // Any lookup that returns null breaks out to the exception below, and the return inside is
        // reached only when all 15 views exist. The lookup order decides which missing ID is
        // reported. For example, with both first_label and sixth_image absent, the seventh lookup
        // fails first and first_label is named.
        missingId: {
            id = R.id.left_column;
            // The result is cast to LinearLayout on assignment, so a view of another class under
            // this ID throws ClassCastException instead of breaking.
            LinearLayout leftColumn = ViewBindings.findChildViewById(rootView, id);
            if (leftColumn == null) {
                break missingId;
            }

            id = R.id.center_column;
            LinearLayout centerColumn = ViewBindings.findChildViewById(rootView, id);
            if (centerColumn == null) {
                break missingId;
            }

            id = R.id.right_column;
            LinearLayout rightColumn = ViewBindings.findChildViewById(rootView, id);
            if (rightColumn == null) {
                break missingId;
            }

            id = R.id.card_view;
            CardView cardView = ViewBindings.findChildViewById(rootView, id);
            if (cardView == null) {
                break missingId;
            }

            id = R.id.first_image;
            ImageView firstImage = ViewBindings.findChildViewById(rootView, id);
            if (firstImage == null) {
                break missingId;
            }

            id = R.id.second_image;
            ImageView secondImage = ViewBindings.findChildViewById(rootView, id);
            if (secondImage == null) {
                break missingId;
            }

            id = R.id.first_label;
            TextView firstLabel = ViewBindings.findChildViewById(rootView, id);
            if (firstLabel == null) {
                break missingId;
            }

            id = R.id.third_image;
            ImageView thirdImage = ViewBindings.findChildViewById(rootView, id);
            if (thirdImage == null) {
                break missingId;
            }

            id = R.id.second_label;
            TextView secondLabel = ViewBindings.findChildViewById(rootView, id);
            if (secondLabel == null) {
                break missingId;
            }

            id = R.id.fourth_image;
            ImageView fourthImage = ViewBindings.findChildViewById(rootView, id);
            if (fourthImage == null) {
                break missingId;
            }

            id = R.id.third_label;
            TextView thirdLabel = ViewBindings.findChildViewById(rootView, id);
            if (thirdLabel == null) {
                break missingId;
            }

            id = R.id.fifth_image;
            ImageView fifthImage = ViewBindings.findChildViewById(rootView, id);
            if (fifthImage == null) {
                break missingId;
            }

            id = R.id.fourth_label;
            TextView fourthLabel = ViewBindings.findChildViewById(rootView, id);
            if (fourthLabel == null) {
                break missingId;
            }

            id = R.id.fifth_label;
            TextView fifthLabel = ViewBindings.findChildViewById(rootView, id);
            if (fifthLabel == null) {
                break missingId;
            }

            id = R.id.sixth_image;
            ImageView sixthImage = ViewBindings.findChildViewById(rootView, id);
            if (sixthImage == null) {
                break missingId;
            }

            // The cast throws ClassCastException unless card_grid's root element is a
            // ConstraintLayout.
            return new CardGridBinding((ConstraintLayout) rootView, leftColumn, centerColumn,
                    rightColumn, cardView, firstImage, secondImage, firstLabel, thirdImage,
                    secondLabel, fourthImage, thirdLabel, fifthImage, fourthLabel, fifthLabel,
                    sixthImage);
        }
        // getResourceName gives the ID's full package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
