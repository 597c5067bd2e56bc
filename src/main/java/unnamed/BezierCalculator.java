/*
 * Evaluates quadratic and cubic Bézier curves at a parameter t using the Bernstein weights, and
 * returns a new PointF on each call.
 */
package unnamed;

import android.graphics.PointF;

public class BezierCalculator {

    public static PointF quadraticBezier(float t, PointF p0, PointF p1, PointF p2) {
        // Only t in the closed range 0..1 is accepted, so evaluators must not pass overshooting
        // fractions.
        if (t < 0 || t > 1) {
            throw new IllegalArgumentException("t must between 0 and 1");
        }
        float oneMinusT = 1 - t;
        PointF point = new PointF();
        // The weights (1-t)², 2t(1-t) and t² sum to 1. At t = 0.5 they are 0.25, 0.5 and 0.25, so
        // the point is a quarter of each end plus half the control point.
        point.x = oneMinusT * oneMinusT * p0.x +
                2 * t * oneMinusT * p1.x +
                t * t * p2.x;
        point.y = oneMinusT * oneMinusT * p0.y +
                2 * t * oneMinusT * p1.y +
                t * t * p2.y;
        return point;
    }

    public static PointF cubicBezier(float t, PointF p0, PointF p1, PointF p2, PointF p3) {
        if (t < 0 || t > 1) {
            throw new IllegalArgumentException("t must between 0 and 1");
        }

        float oneMinusT = 1 - t;
        PointF point = new PointF();
        // At t = 0.5 the four weights are 0.125, 0.375, 0.375 and 0.125.
        point.x = oneMinusT * oneMinusT * oneMinusT * p0.x +
                3 * oneMinusT * oneMinusT * t * p1.x +
                3 * oneMinusT * t * t * p2.x +
                t * t * t * p3.x;

        point.y = oneMinusT * oneMinusT * oneMinusT * p0.y +
                3 * oneMinusT * oneMinusT * t * p1.y +
                3 * oneMinusT * t * t * p2.y +
                t * t * t * p3.y;
        return point;
    }
}
