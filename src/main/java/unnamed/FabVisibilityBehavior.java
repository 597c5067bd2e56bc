/*
 * Shows and hides a floating action button with a 200 ms scale-and-fade, or instantly when it
 * cannot animate, and then notifies an optional listener. The animating flag is true only while a
 * hide animation runs. This lets repeated hide calls return early, while show can still interrupt
 * a running hide. The class also counter-rotates the button's shadow and border drawables as the
 * button rotates.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.design.widget.VisibilityAwareImageButton;
import android.view.View;

public class FabVisibilityBehavior extends ShowHideFabImpl {
    private boolean animating;

    public FabVisibilityBehavior(VisibilityAwareImageButton fab, FabTheme theme){
        super(fab, theme);
    }

    @Override
    boolean isEnabledForFab() {
        return true;
    }

    @Override
    void updateRotation() {
        applyRotation(fab.getRotation());
    }

    @Override
    void hide(@Nullable final FabVisibilityController.OnVisibilityChangedListener listener, final boolean fromUser) {
        if (animating || fab.getVisibility() != View.VISIBLE) {
            // A hide animation is in progress, or we're already hidden...
            if (listener != null) {
                // The listener still gets onHidden at once, so callers can rely on the callback
                // even when no new animation starts.
                listener.onHidden();
            }
            return;
        }

        // Animates only when ViewCompat.W(fab) is true and the view is not in a layout editor
        // preview; otherwise the state is applied immediately.
        if (ViewCompat.W(fab) && !fab.isInEditMode()) {
            // Cancelling first fires onAnimationCancel on any running hide listener. That
            // listener's following onAnimationEnd then skips setting GONE and reporting onHidden
            // for the superseded run.
            fab.animate().cancel();
            fab.animate()
                    .scaleX(0f)
                    .scaleY(0f)
                    .alpha(0f)
                    .setDuration(200L)
                    .setInterpolator(AnimUtils.hideInterpolator)
                    .setListener(new AnimatorListenerAdapter() {
                        private boolean cancelled;

                        @Override
                        public void onAnimationStart(Animator animator) {
                            // The view stays VISIBLE while it shrinks and fades, and becomes GONE
                            // only in onAnimationEnd.
                            fab.internalSetVisibility(View.VISIBLE, fromUser);
                            animating = true;
                            cancelled = false;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            cancelled = true;
                            animating = false;
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            animating = false;
                            // If a show or another hide cancelled this run, visibility is left
                            // alone and no callback fires.
                            if (!cancelled) {
                                fab.internalSetVisibility(View.GONE, fromUser);
                                if (listener != null) {
                                    listener.onHidden();
                                }
                            }
                        }
                    });
        } else {
            fab.internalSetVisibility(View.GONE, fromUser);
            if (listener != null) {
                listener.onHidden();
            }
        }
    }

    @Override
    void show(@Nullable final FabVisibilityController.OnVisibilityChangedListener listener, final boolean fromUser) {
        if (!animating && fab.getVisibility() == View.VISIBLE) {
            // Already shown and no hide animation is running
            return;
        }

        if (ViewCompat.W(fab) && !fab.isInEditMode()) {
            fab.animate().cancel();
            if (fab.getVisibility() != View.VISIBLE) {
                // If the FAB isn't currently visible, we'll animate it from a scale of 0
                fab.setAlpha(0f);
                fab.setScaleY(0f);
                fab.setScaleX(0f);
            }

            // When this interrupts a running hide, the button is still VISIBLE, so it grows back
            // from its current scale and alpha instead of from zero.
            fab.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .alpha(1f)
                    .setDuration(200L)
                    .setInterpolator(AnimUtils.showInterpolator)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            fab.internalSetVisibility(View.VISIBLE, fromUser);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (listener != null) {
                                listener.onShown();
                            }
                        }
                    });
        } else {
            // The scale and alpha are reset to 1 as well, because an animated hide leaves them at
            // 0.
            fab.internalSetVisibility(View.VISIBLE, fromUser);
            fab.setAlpha(1f);
            fab.setScaleY(1f);
            fab.setScaleX(1f);
            if (listener != null) {
                listener.onShown();
            }
        }
    }

    /**
     * Turns each drawable opposite to the button, so a button at 45 degrees sets both to -45. Null
     * drawables are skipped.
     */
    private void applyRotation(float rotation) {
        if (shadowDrawable != null) {
            shadowDrawable.setRotation(-rotation);
        }
        if (borderDrawable != null) {
            borderDrawable.setRotation(-rotation);
        }
    }
}
