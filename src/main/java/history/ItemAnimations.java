/*
 * The collapse of a history row being removed: its height shrinks to nothing.
 */
package history;

import android.animation.ValueAnimator;
import android.view.View;

class ItemAnimations {
    static ValueAnimator createAnimator(final View view) {
        ValueAnimator animator = ValueAnimator.ofInt(view.getHeight(), 0);
        animator.addUpdateListener(animation -> {
            view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
            view.requestLayout();
        });
        return animator;
    }
}
