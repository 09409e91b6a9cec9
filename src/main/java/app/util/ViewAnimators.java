/*
 * Builds view animators.
 */
package app.util;

import android.animation.ObjectAnimator;
import android.view.View;

public class ViewAnimators {

    /**
     * Animates the view's alpha from its current value to alpha; the caller starts it.
     */
    public static ObjectAnimator animateAlpha(View view, float alpha) {
        // Given a single value, ObjectAnimator takes the view's current alpha as the start value
        // when the animator is started.
        return ObjectAnimator.ofFloat(view, "alpha", alpha);
    }
}
