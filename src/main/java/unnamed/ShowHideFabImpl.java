/*
 * Drives a floating action button's background, shadow and show/hide animations. updateBackground
 * builds the fill, border and optional ripple drawables, layers them, and wraps the layers in a
 * shadow drawable. The elevation and translation setters and the state-driven scale animations
 * then change only that shadow's size; the setters are ignored until updateBackground has created
 * it. Through the StateListAnimator fed by onStateChange, pressed and focused states grow the
 * shadow to size + shadowSize, and the plain enabled state shrinks it back to size. hide and show
 * play view animations and use isAnimating and the current visibility to skip redundant calls.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.design.widget.VisibilityAwareImageButton;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

public class ShowHideFabImpl extends FabVisibilityController {

    private StateListAnimator stateListAnimator;
    ShadowDrawableWrapper shadowDrawable;
    private int animDuration;
    private boolean isAnimating;

    public ShowHideFabImpl(VisibilityAwareImageButton view, FabTheme shadowViewDelegate) {
        super(view, shadowViewDelegate);

        // The state-change shadow animations use the system short animation time, while hide and
        // show use a fixed 200 ms.
        animDuration = view.getResources().getInteger(android.R.integer.config_shortAnimTime);

        stateListAnimator = new StateListAnimator();
        stateListAnimator.setTarget(view);

        stateListAnimator.addState(focusedState,
                configureAnimation(new ExpandAnimation()));
        stateListAnimator.addState(pressedState,
                configureAnimation(new ExpandAnimation()));
        stateListAnimator.addState(enabledState,
                configureAnimation(new ShrinkAnimation()));
    }

    @Override
    void updateBackground(ColorStateList backgroundTint, PorterDuff.Mode backgroundTintMode,
                          int rippleColor, int borderWidth) {
        // Fill and border each get their own wrapped shape so they can be tinted separately. The
        // border is tinted with the ripple color only when pressed or focused, and is transparent
        // otherwise.
        fillDrawable = DrawableCompat.wrap(createShapeDrawable());
        DrawableCompat.setTintList(fillDrawable, backgroundTint);
        if (backgroundTintMode != null) {
            DrawableCompat.setTintMode(fillDrawable, backgroundTintMode);
        }

        borderDrawable = DrawableCompat.wrap(createShapeDrawable());
        DrawableCompat.setTintList(borderDrawable, createColorStateList(rippleColor));

        // With a positive borderWidth, a ripple drawable sits at the bottom of the layer stack,
        // under fill and border. Otherwise the ripple reference is cleared, so setBackgroundTint
        // skips it.
        if (borderWidth > 0) {
            rippleDrawable = createRippleDrawable(borderWidth, backgroundTint);
            layerDrawable = new LayerDrawable(new Drawable[]{
                    rippleDrawable, fillDrawable, borderDrawable
            });
        } else {
            rippleDrawable = null;
            layerDrawable = new LayerDrawable(new Drawable[]{fillDrawable, borderDrawable});
        }

        // The shadow starts at size and may grow to size + shadowSize. Corner padding is turned
        // off, and the wrapper is handed to the delegate, which shows it.
        shadowDrawable = new ShadowDrawableWrapper(view.getResources(), layerDrawable,
                shadowViewDelegate.getRadius(), size, size + shadowSize);
        shadowDrawable.setAddPaddingForCorners(false);
        shadowViewDelegate.addShadow(shadowDrawable);
    }

    @Override
    void onCompatShadowChanged() {
    }

    @Override
    void setBackgroundTint(ColorStateList tint) {
        if (fillDrawable != null) {
            DrawableCompat.setTintList(fillDrawable, tint);
        }
        if (rippleDrawable != null) {
            rippleDrawable.setColor(tint);
        }
    }

    @Override
    void setBackgroundTintMode(PorterDuff.Mode tintMode) {
        if (fillDrawable != null) {
            DrawableCompat.setTintMode(fillDrawable, tintMode);
        }
    }

    @Override
    void setRippleColor(int rippleColor) {
        if (borderDrawable != null) {
            DrawableCompat.setTintList(borderDrawable, createColorStateList(rippleColor));
        }
    }

    @Override
    float getSize() {
        return size;
    }

    @Override
    void setElevation(float elevation) {
        if (shadowDrawable != null) {
            // Elevation becomes the current shadow size, and elevation + shadowSize becomes the
            // maximum; e.g. elevation 6 with shadowSize 4 gives 6 and 10. Padding is refreshed so
            // the content clears the new shadow.
            shadowDrawable.setShadowSize(elevation, elevation + shadowSize);
            updatePadding();
        }
    }

    @Override
    void setTranslationZ(float translationZ) {
        if (shadowDrawable != null) {
            // Keeps the current shadow size and raises only the maximum, to size + translationZ.
            shadowDrawable.setShadowSize(shadowDrawable.getShadowSize(), size + translationZ);
            updatePadding();
        }
    }

    @Override
    void getPadding(Rect rect) {
        // Unlike the setters, this has no null check, so updateBackground must have run first.
        shadowDrawable.getPadding(rect);
    }

    @Override
    void onStateChange(int[] state) {
        stateListAnimator.setState(state);
    }

    @Override
    void jumpDrawableToCurrentState() {
        stateListAnimator.jumpToCurrentState();
    }

    @Override
    void hide(@Nullable final OnVisibilityChangedListener listener, final boolean fromUser) {
        // Visibility 0 is View.VISIBLE. In the skip case the listener is still told at once that
        // the button is hidden.
        if (isAnimating || view.getVisibility() != 0) {
            // A hide animation is in progress, or we're already hidden. Skip the call
            if (listener != null) {
                listener.onHidden();
            }
            return;
        }

        Animation anim = AnimationUtils.loadAnimation(view.getContext(),
                R.anim.design_fab_out);
        anim.setInterpolator(AnimUtils.exitInterpolator);
        anim.setDuration(200);
        anim.setAnimationListener(new AnimUtils.AnimationListenerAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                // isAnimating is set only by this hide animation, so a running hide never blocks
                // show.
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimating = false;
                // Visibility becomes GONE only when the animation ends, so the button stays on
                // screen while it animates out.
                view.internalSetVisibility(View.GONE, fromUser);
                if (listener != null) {
                    listener.onHidden();
                }
            }
        });
        view.startAnimation(anim);
    }

    @Override
    void show(@Nullable final OnVisibilityChangedListener listener, final boolean fromUser) {
        // A hide that is still running counts as not shown, so show goes ahead and takes over from
        // it.
        if (view.getVisibility() == View.VISIBLE && !isAnimating) {
            // We're already shown and not animating, so skip until we need to
            if (listener != null) {
                listener.onShown();
            }
            return;
        }

        // Cancels any running hide animation before making the button visible and starting the
        // enter animation.
        view.clearAnimation();
        view.internalSetVisibility(View.VISIBLE, fromUser);

        Animation anim = AnimationUtils.loadAnimation(view.getContext(),
                R.anim.design_fab_in);
        anim.setDuration(200);
        anim.setInterpolator(AnimUtils.enterInterpolator);
        anim.setAnimationListener(new AnimUtils.AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (listener != null) {
                    listener.onShown();
                }
            }
        });
        view.startAnimation(anim);
    }

    private Animation configureAnimation(Animation animation) {
        animation.setInterpolator(AnimUtils.elevationInterpolator);
        animation.setDuration(animDuration);
        return animation;
    }

    private static ColorStateList createColorStateList(int rippleColor) {
            // Pressed and focused both map to the ripple color, and the empty state set matches
            // every other state with transparent. ColorStateList takes the first matching entry,
            // so the default must come last.
            final int[][] states = new int[3][];
            final int[] colors = new int[3];
            int i = 0;

            states[i] = pressedState;
            colors[i] = rippleColor;
            i++;

            states[i] = focusedState;
            colors[i] = rippleColor;
            i++;

            // Default state
            states[i] = new int[0];
            colors[i] = Color.TRANSPARENT;
            i++;

        return new ColorStateList(states, colors);
    }

    /**
     * Animates the shadow back to its resting size.
     */
    class ShrinkAnimation extends ScaleAnimation {
        @Override
        protected float getSize() {
            return size;
        }
    }

    /**
     * Animates the shadow to its maximum, size + shadowSize.
     */
    class ExpandAnimation extends ScaleAnimation {
        @Override
        protected float getSize() {
            return size + shadowSize;
        }
    }

    abstract class ScaleAnimation extends Animation {
        private float startValue;
        private float valueRange;

        /**
         * Both values are recomputed on every reset, so the animation starts from the shadow's
         * current size rather than a fixed one; e.g. from 5 toward a target of 8, the range is 3.
         */
        @Override
        public void reset() {
            super.reset();
            startValue = shadowDrawable.getShadowSize();
            valueRange = getSize() - startValue;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Moves linearly with the interpolated time: with start 5 and range 3, time 0.5 gives
            // 6.5. The maximum stays at size + shadowSize throughout.
            shadowDrawable.setShadowSize(startValue + (valueRange * interpolatedTime),
                    size + shadowSize);
        }

        protected abstract float getSize();
    }
}
