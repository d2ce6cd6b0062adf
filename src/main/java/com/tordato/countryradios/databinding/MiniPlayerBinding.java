/*
 * Binds the mini player layout, whose root is a LinearLayout, to final fields for its seventeen
 * child views: two Lottie animations, an artwork card, frame and image, five image buttons, two
 * inner layouts, three text views and two icons. inflate creates the layout, and bind looks up
 * every child by ID, stopping at the first one it cannot find. The constructor then stores all
 * eighteen references. The binding does no work after that: callers read the fields and set
 * listeners or content on them directly.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.tordato.countryradios.ActionIds;
import com.tordato.countryradios.LayoutIds;
import com.google.android.material.imageview.ShapeableImageView;

public final class MiniPlayerBinding implements ViewBinding {

    public final LottieAnimationView loadingAnimation;

    public final LottieAnimationView playingAnimation;

    public final CardView artworkCard;

    public final FrameLayout artworkFrame;

    public final ImageButton btnClose;

    public final ImageButton btnFavorite;

    public final ImageButton btnNext;

    public final ImageButton btnPlayPause;

    public final ImageButton btnPrevious;

    /**
     * The layout must declare this view as a ShapeableImageView or a subclass of it, or the cast
     * in bind fails.
     */
    public final ShapeableImageView artwork;

    /**
     * This is the same view passed to bind, cast to LinearLayout, and it is what getRoot returns.
     */
    public final LinearLayout rootView;

    public final LinearLayout layoutControls;

    public final LinearLayout layoutInfo;

    public final TextView textLabel;

    public final ImageView iconLeft;

    public final ImageView iconRight;

    public final TextView textSubtitle;

    public final TextView textTitle;

    /**
     * Parameters are positional, and several share a type: five ImageButtons, three TextViews, two
     * ImageViews, two LottieAnimationViews, and two LinearLayouts besides the root. Swapping two
     * of the same type still compiles, so the order here must match the call in bind.
     */
    public MiniPlayerBinding(LinearLayout rootView, LottieAnimationView loadingAnimation, LottieAnimationView playingAnimation, CardView artworkCard, FrameLayout artworkFrame, ImageButton btnClose, ImageButton btnFavorite, ImageButton btnNext, ImageButton btnPlayPause, ImageButton btnPrevious, ShapeableImageView artwork, LinearLayout layoutControls, LinearLayout layoutInfo, TextView textLabel, ImageView iconLeft, ImageView iconRight, TextView textSubtitle, TextView textTitle) {
        this.rootView = rootView;
        this.loadingAnimation = loadingAnimation;
        this.playingAnimation = playingAnimation;
        this.artworkCard = artworkCard;
        this.artworkFrame = artworkFrame;
        this.btnClose = btnClose;
        this.btnFavorite = btnFavorite;
        this.btnNext = btnNext;
        this.btnPlayPause = btnPlayPause;
        this.btnPrevious = btnPrevious;
        this.artwork = artwork;
        this.layoutControls = layoutControls;
        this.layoutInfo = layoutInfo;
        this.textLabel = textLabel;
        this.iconLeft = iconLeft;
        this.iconRight = iconRight;
        this.textSubtitle = textSubtitle;
        this.textTitle = textTitle;
    }

    /**
     * The seventeen nested checks run in the same order as the constructor parameters after the
     * root. For example, if btnNext is missing, the checks from loadingAnimation through
     * btnFavorite pass, i is set to ActionIds.btnNext, the lookup returns null, and control falls
     * out of every enclosing if to the throw, whose message names btnNext.
     */
    public static MiniPlayerBinding bind(View view) {
        int i = ActionIds.loadingAnimation;
        // Each cast relies on the layout's view classes. A view with the right ID but a different
        // class throws ClassCastException rather than the NullPointerException below.
        LottieAnimationView loadingAnimation = (LottieAnimationView) ViewBindings.findChildViewById(view, i);
        if (loadingAnimation != null) {
            i = ActionIds.playingAnimation;
            LottieAnimationView playingAnimation = (LottieAnimationView) ViewBindings.findChildViewById(view, i);
            if (playingAnimation != null) {
                i = ActionIds.artworkCard;
                CardView artworkCard = (CardView) ViewBindings.findChildViewById(view, i);
                if (artworkCard != null) {
                    i = ActionIds.artworkFrame;
                    FrameLayout artworkFrame = (FrameLayout) ViewBindings.findChildViewById(view, i);
                    if (artworkFrame != null) {
                        i = ActionIds.btnClose;
                        ImageButton btnClose = (ImageButton) ViewBindings.findChildViewById(view, i);
                        if (btnClose != null) {
                            i = ActionIds.btnFavorite;
                            ImageButton btnFavorite = (ImageButton) ViewBindings.findChildViewById(view, i);
                            if (btnFavorite != null) {
                                i = ActionIds.btnNext;
                                ImageButton btnNext = (ImageButton) ViewBindings.findChildViewById(view, i);
                                if (btnNext != null) {
                                    i = ActionIds.btnPlayPause;
                                    ImageButton btnPlayPause = (ImageButton) ViewBindings.findChildViewById(view, i);
                                    if (btnPlayPause != null) {
                                        i = ActionIds.btnPrevious;
                                        ImageButton btnPrevious = (ImageButton) ViewBindings.findChildViewById(view, i);
                                        if (btnPrevious != null) {
                                            i = ActionIds.artwork;
                                            ShapeableImageView artwork = (ShapeableImageView) ViewBindings.findChildViewById(view, i);
                                            if (artwork != null) {
                                                i = ActionIds.layoutControls;
                                                LinearLayout layoutControls = (LinearLayout) ViewBindings.findChildViewById(view, i);
                                                if (layoutControls != null) {
                                                    i = ActionIds.layoutInfo;
                                                    LinearLayout layoutInfo = (LinearLayout) ViewBindings.findChildViewById(view, i);
                                                    if (layoutInfo != null) {
                                                        i = ActionIds.textLabel;
                                                        TextView textLabel = (TextView) ViewBindings.findChildViewById(view, i);
                                                        if (textLabel != null) {
                                                            i = ActionIds.iconLeft;
                                                            ImageView iconLeft = (ImageView) ViewBindings.findChildViewById(view, i);
                                                            if (iconLeft != null) {
                                                                i = ActionIds.iconRight;
                                                                ImageView iconRight = (ImageView) ViewBindings.findChildViewById(view, i);
                                                                if (iconRight != null) {
                                                                    i = ActionIds.textSubtitle;
                                                                    TextView textSubtitle = (TextView) ViewBindings.findChildViewById(view, i);
                                                                    if (textSubtitle != null) {
                                                                        i = ActionIds.textTitle;
                                                                        TextView textTitle = (TextView) ViewBindings.findChildViewById(view, i);
                                                                        if (textTitle != null) {
                                                                            // This line is reached only when all seventeen
                                                                            // lookups returned views. The root is cast to
                                                                            // LinearLayout here, so a different root type fails
                                                                            // at this point.
                                                                            return new MiniPlayerBinding((LinearLayout) view, loadingAnimation, playingAnimation, artworkCard, artworkFrame, btnClose, btnFavorite, btnNext, btnPlayPause, btnPrevious, artwork, layoutControls, layoutInfo, textLabel, iconLeft, iconRight, textSubtitle, textTitle);
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the ID left in i into a readable entry name for the message. It
        // throws Resources.NotFoundException if that ID has no resource.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    public static MiniPlayerBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // viewGroup may be null when z is false, and then the root gets no layout params from a
        // parent. With z true, a null viewGroup throws at addView.
        View inflate = layoutInflater.inflate(LayoutIds.miniPlayer, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }
}
