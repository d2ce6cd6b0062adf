/*
 * Inflates the marketing popup layout and holds its title, subtitle, action button, close button
 * and items list. The root stays private and is reached only through getRoot. All the views are
 * looked up with findViewById on the root in one step inside inflate. The class has no bind method
 * for wrapping a view that already exists.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.tordato.countryradios.R;

public final class MarketingPopupBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView subtitleText;
    @NonNull
    public final Button actionButton;
    @NonNull
    public final View closeButton;
    @NonNull
    public final RecyclerView itemsRecycler;

    private MarketingPopupBinding(@NonNull LinearLayout rootView, @NonNull TextView titleText, @NonNull TextView subtitleText,
                                  @NonNull Button actionButton, @NonNull View closeButton, @NonNull RecyclerView itemsRecycler) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.actionButton = actionButton;
        this.closeButton = closeButton;
        this.itemsRecycler = itemsRecycler;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MarketingPopupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent may be null when attachToParent is false. Passing true needs a real parent to
        // add the view to.
        View root = inflater.inflate(R.layout.marketing_popup, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // findViewById searches the root as well as its descendants, unlike the lookup limited to
        // children that the other bindings use. Each result goes straight into the constructor in
        // declaration order.
        return new MarketingPopupBinding((LinearLayout) root, root.findViewById(R.id.titleText), root.findViewById(R.id.subtitleText),
                root.findViewById(R.id.actionButton), root.findViewById(R.id.closeButton), root.findViewById(R.id.itemsRecycler));
    }
}
