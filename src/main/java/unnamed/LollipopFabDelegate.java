/*
 * API 21 form of the floating action button helper. It builds the button background as a ripple
 * over a tinted shape, with an optional border layer. Press and focus elevation use a
 * StateListAnimator on translationZ instead of drawn shadows. When compat padding is on, the
 * background is inset by padding derived from the current elevation plus the pressed translation.
 * The inherited view, viewDelegate and drawable fields link these methods.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.support.design.widget.VisibilityAwareImageButton;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

@TargetApi(21)
public class LollipopFabDelegate extends FabVisibilityBehavior {
	private InsetDrawable shadowDrawable2;
	private final Interpolator interpolator;

	public LollipopFabDelegate(VisibilityAwareImageButton button, FabTheme theme) {
		super(button, theme);
		// In layout-editor mode no interpolator is loaded. withInterpolator then passes null,
		// which leaves the animators with their default interpolation.
		this.interpolator = button.isInEditMode() ? null
				: AnimationUtils.loadInterpolator(this.view.getContext(),
						android.R.interpolator.fast_out_slow_in);
	}

	@Override
	void updateBackground(ColorStateList mBackgroundTint,
			PorterDuff.Mode mBackgroundTintMode, int mRippleColor,
			int style) {
		// The shape is wrapped so the tint list and the optional tint mode can be applied to it.
		this.shapeDrawable = DrawableTintUtil.wrap(createShapeDrawable());
		DrawableTintUtil.setTintList(this.shapeDrawable, mBackgroundTint);
		if (mBackgroundTintMode != null) {
			DrawableTintUtil.setTintMode(this.shapeDrawable, mBackgroundTintMode);
		}
		Drawable drawable;
		// A positive style adds a border layer drawn beneath the shape. Otherwise any earlier
		// border is cleared.
		if (style > 0) {
			this.borderDrawable = createBorderDrawable(style, mBackgroundTint);
			drawable = new LayerDrawable(new Drawable[] {
					this.borderDrawable, this.shapeDrawable });
		} else {
			this.borderDrawable = null;
			drawable = this.shapeDrawable;
		}
		// With a null mask the ripple is clipped to its content layers. The same ripple is kept as
		// contentBackground, which applyShadowInset later wraps.
		this.rippleDrawable = new RippleDrawable(ColorStateList.valueOf(mRippleColor),
				drawable, null);
		this.contentBackground = this.rippleDrawable;
		this.viewDelegate.setBackgroundDrawable(this.rippleDrawable);
	}

	@Override
	void setRippleColor(int rippleColor) {
		if (this.rippleDrawable instanceof RippleDrawable) {
			((RippleDrawable) this.rippleDrawable).setColor(ColorStateList.valueOf(rippleColor));
		} else {
			super.setRippleColor(rippleColor);
		}
	}

	@Override
	public void setElevation(float elevation) {
		this.view.setElevation(elevation);
		if (this.viewDelegate.isCompatPaddingEnabled()) {
			updatePadding();
		}
	}

	@Override
	void setTranslationZ(float translationZ) {
		// StateListAnimator uses the first matching state set. EMPTY_STATE_SET matches every
		// state, so it must come last: pressed or focused rise to translationZ, and every other
		// state returns to 0.
		StateListAnimator stateListAnimator = new StateListAnimator();
		stateListAnimator.addState(PRESSED_ENABLED_STATE_SET, withInterpolator(ObjectAnimator.ofFloat(this.view,
				"translationZ", new float[] { translationZ })));
		stateListAnimator.addState(FOCUSED_ENABLED_STATE_SET, withInterpolator(ObjectAnimator.ofFloat(this.view,
				"translationZ", new float[] { translationZ })));
		stateListAnimator.addState(EMPTY_STATE_SET, withInterpolator(ObjectAnimator.ofFloat(this.view,
				"translationZ", new float[] { 0.0f })));
		this.view.setStateListAnimator(stateListAnimator);
		if (this.viewDelegate.isCompatPaddingEnabled()) {
			updatePadding();
		}
	}

	@Override
	public float getSize() {
		// Reports the view's own elevation, which getPadding adds to the pressed translation.
		return this.view.getElevation();
	}

	/**
	 * No-op, because press feedback comes from the StateListAnimator and the RippleDrawable.
	 */
	@Override
	void onStateChange(int[] state) {
	}

	@Override
	void jumpDrawableToCurrentState() {
	}

	@Override
	void onCompatShadowChanged() {
		updatePadding();
	}

	@Override
	void applyShadowInset(Rect shadowPadding) {
		// With compat padding the ripple is wrapped in an inset of the shadow padding on each
		// side. Without it the ripple is set back directly.
		if (this.viewDelegate.isCompatPaddingEnabled()) {
			shadowDrawable2 = new InsetDrawable(this.rippleDrawable, shadowPadding.left,
					shadowPadding.top, shadowPadding.right, shadowPadding.bottom);
			this.viewDelegate.setBackgroundDrawable(shadowDrawable2);
			return;
		}
		this.viewDelegate.setBackgroundDrawable(this.rippleDrawable);
	}

	@Override
	boolean isEnabledForFab() {
		return false;
	}

	private Animator withInterpolator(Animator mAnimator) {
		mAnimator.setInterpolator(this.interpolator);
		return mAnimator;
	}

	@Override
	ShadowDelegate createShadowDelegate() {
		return new LollipopShadowDelegate();
	}

	@Override
	void getPadding(Rect rect) {
		if (this.viewDelegate.isCompatPaddingEnabled()) {
			float maxShadowSize = this.viewDelegate.getRadius();
			// Worst-case shadow extent: elevation 6 with pressedTranslationZ 6 gives radius 12.
			// The horizontal and vertical paddings are rounded up and applied equally on both
			// sides.
			float radius = getSize() + this.pressedTranslationZ;
			int hPadding = (int) Math.ceil(ShadowPaddingUtil.calculateHorizontalPadding(radius, maxShadowSize, false));
			int vPadding = (int) Math.ceil(ShadowPaddingUtil.calculateVerticalPadding(radius, maxShadowSize, false));
			rect.set(hPadding, vPadding, hPadding, vPadding);
			return;
		}
		rect.set(0, 0, 0, 0);
	}
}
