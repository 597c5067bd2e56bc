/*
 * Shared animation helpers: ready-made interpolator instances, linear interpolation between two
 * values in float and int form, and an empty Animation.AnimationListener that callers can subclass
 * to override only the callbacks they need.
 */
package unnamed;

import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * 动画
 *
 */
public class AnimUtils {
	
	public static final Interpolator linearInterpolator = new LinearInterpolator();
	public static final Interpolator customInterpolatorB = new FastOutSlowInInterpolator();
	public static final Interpolator customInterpolatorC = new FastOutLinearInInterpolator();
	public static final Interpolator customInterpolatorD = new LinearOutSlowInInterpolator();
	public static final Interpolator decelerateInterpolator = new DecelerateInterpolator();

	AnimUtils() {}
	
	/**
	 * Returns startValue at amount 0 and endValue at amount 1; amount is not clamped, so values
	 * outside 0..1 extrapolate, e.g. lerp(10, 20, 1.5) gives 10 + 10 * 1.5 = 25.
	 */
	static float lerp(float startValue, float endValue, float amount) {
		return startValue + (endValue - startValue) * amount;
	}
	
	/**
	 * Only the offset is rounded before it is added, so lerpInt(0, 10, 0.25) gives 0 + round(2.5)
	 * = 3.
	 */
	public static int lerpInt(int startValue, int endValue, float amount) {
		return startValue + Math.round((endValue - startValue) * amount);
	}
	
	static class AnimationListenerAdapter implements Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {}

		@Override
		public void onAnimationEnd(Animation animation) {}

		@Override
		public void onAnimationRepeat(Animation animation) {}
		
	}

}
