package animation;

import android.animation.TimeInterpolator;
import android.view.animation.LinearInterpolator;

/** Interpolation helpers for animated values. */
public final class AnimationUtils {
    public static final TimeInterpolator linearInterpolator = new LinearInterpolator();

    private AnimationUtils() {}

    public static float lerp(float startValue, float endValue, float fraction) {
        return startValue + fraction * (endValue - startValue);
    }
}
