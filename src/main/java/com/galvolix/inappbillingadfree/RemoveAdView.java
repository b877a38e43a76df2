/*
 * A horizontal banner-style view that inflates its own child layout, plays an animated GIF read
 * from the app's assets, and moves in or out with optional animations taken from XML attributes.
 * The constructor reads both animation resources, forces the view GONE without animation, then
 * inflates the layout and loads the GIF, so each instance starts hidden until a show call. GIF
 * playback follows window attachment: it restarts on attach and stops on detach, but only when the
 * asset loaded.
 */
package com.galvolix.inappbillingadfree;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.felipecsl.gifimageview.library.GifImageView;

import java.io.IOException;

import adfree.AdDrawables;
import adfree.AdIds;
import adfree.AdLayouts;
import adfree.AdStyleables;

import util.StreamUtils;

public class RemoveAdView extends LinearLayout {

    /**
     * True only after the GIF bytes were read and handed to the image view; the attach and detach
     * hooks check it so they never start or stop an image view that has no frames.
     */
    private boolean gifLoaded = false;
    private Animation outAnimation;
    private Animation inAnimation;
    private GifImageView gifImageView;

    public RemoveAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RemoveAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, AdStyleables.removeAdView);
        // Zero is the default for a missing attribute, so the checks below skip loading and leave
        // that animation null, which the show and hide methods treat as no animation.
        final int inId = typedArray.getResourceId(AdStyleables.inAnimation, 0);
        if (inId > 0) {
            loadInAnimation(context, inId);
        }
        final int outId = typedArray.getResourceId(AdStyleables.outAnimation, 0);
        if (outId > 0) {
            loadOutAnimation(context, outId);
        }
        typedArray.recycle();

        // Hidden before inflation with animate false, so no out animation runs at construction
        // even when one was given.
        hideAnimated(false);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Fixed left-to-right so the child order from the inflated layout does not flip under
        // right-to-left locales.
        setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        setBackgroundResource(AdDrawables.removeAdBackground);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(AdLayouts.removeAdView, this);

        gifImageView = (GifImageView) findViewById(AdIds.gifView);
        loadGif(context);
    }

    private void loadGif(Context context) {
        // Reset first so a failed reload leaves the flag false.
        gifLoaded = false;
        AssetManager assetManager = context.getAssets();
        try {
            byte[] gifBytes = StreamUtils.readBytes(assetManager.open("remove_ad.gif"));
            gifImageView.setVisibility(VISIBLE);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
            gifLoaded = true;
        } catch (IOException e) {
            gifImageView.setVisibility(GONE);
            gifLoaded = false;
        }
    }

    /**
     * Load an in animation for this view
     *
     * @param context The current context.
     * @param resId Resource id of in animation
     */
    private void loadInAnimation(Context context, int resId) {
        setInAnimation(AnimationUtils.loadAnimation(context, resId));
    }

    /**
     * Load an out animation for this view
     *
     * @param context The current context.
     * @param resId Resource id of out animation
     */
    private void loadOutAnimation(Context context, int resId) {
        setOutAnimation(AnimationUtils.loadAnimation(context, resId));
    }

    public void show() {
        showAnimated(true);
    }

    public void hide() {
        hideAnimated(true);
    }

    public void showAnimated(boolean animate) {
        // Does nothing on a view that is already visible, so repeated show calls do not restart
        // the in animation.
        if (getVisibility() != VISIBLE) {
            if (animate && inAnimation != null) {
                startAnimation(inAnimation);
            }
            setVisibility(View.VISIBLE);
        }
    }

    public void hideAnimated(boolean animate) {
        // The out animation plays only when the view is currently visible; hiding an already
        // hidden view just sets GONE again.
        if (animate && outAnimation != null && getVisibility() == VISIBLE) {
            startAnimation(outAnimation);
        } else if (getAnimation() == inAnimation) {
            clearAnimation();
        }
        setVisibility(GONE);
    }

    public void setInAnimation(Animation inAnimation) {
        this.inAnimation = inAnimation;
    }

    public void setOutAnimation(Animation outAnimation) {
        this.outAnimation = outAnimation;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (gifLoaded) {
            if (gifImageView != null && !gifImageView.isAnimating()) {
                gifImageView.startAnimation();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (gifLoaded) {
            if (gifImageView != null && gifImageView.isAnimating()) {
                gifImageView.stopAnimation();
            }
        }
    }
}
