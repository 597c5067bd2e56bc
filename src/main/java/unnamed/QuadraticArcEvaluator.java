/*
 * Animates a PointF along a quadratic arc whose control point sits horizontally midway between the
 * ends and 600 px above the end point.
 */
package unnamed;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

/**
 * Quadratic arc evaluator
 */
public class QuadraticArcEvaluator implements TypeEvaluator {
    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        return evaluateArc(fraction, (PointF) startValue, (PointF) endValue);
    }

    public PointF evaluateArc(float fraction, PointF startValue, PointF endValue) {
        PointF p1 = new PointF();
        float midX = (startValue.x + endValue.x) / 2;
        // For example, start (100,1000) and end (500,800) give control point (300,200), and
        // fraction 0.5 gives (300,550).
        float midY = endValue.y - 600;
        p1.x = midX;
        p1.y = midY;
        return BezierCalculator.quadraticBezier(fraction, startValue, p1, endValue);
    }
}
