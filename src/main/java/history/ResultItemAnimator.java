/*
 * Change animator for history rows. When the new holder's animating flag is set it plays a 300 ms
 * animator from ItemAnimations.createAnimator, reports change start and finish to RecyclerView,
 * then hands the row's starting layout height to the listener; otherwise the change is finished at
 * once.
 */
package history;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

public class ResultItemAnimator extends DefaultItemAnimator {

    private ResultItemAnimator.AnimationEndListener listener;
    /**
     * Factor 2 makes progress follow t^4; halfway through, t = 0.5 gives 0.0625.
     */
    public final static Interpolator accelerateInterpolator = new AccelerateInterpolator(2);

    public ResultItemAnimator(ResultItemAnimator.AnimationEndListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean animateChange(@NonNull RecyclerView.ViewHolder oldHolder, @NonNull final RecyclerView.ViewHolder newHolder, @NonNull ItemHolderInfo preInfo, @NonNull ItemHolderInfo postInfo) {
            // Every holder reaching this animator must be a HistoryAdapter.BaseViewHolder, or the
            // cast throws ClassCastException.
            HistoryAdapter.BaseViewHolder basicViewHolder = (HistoryAdapter.BaseViewHolder) newHolder;

        if (basicViewHolder.animating) {
            final View view = newHolder.itemView;
            final AnimatorSet animatorSet = new AnimatorSet();
            final ValueAnimator animator = ItemAnimations.createAnimator(view);

            animator.setDuration(300).setInterpolator(accelerateInterpolator);
            // Captured before the animation runs, so the listener gets the height the row had at
            // the start.
            final int height = newHolder.itemView.getLayoutParams().height;

            animatorSet.play(animator);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Reported before the listener runs, so RecyclerView already treats the change
                    // as done.
                    dispatchChangeFinished(newHolder, false);
                    // Tell the listener the change animation has finished.
                    if (listener!=null)
                        listener.onChangeFinished(newHolder, height);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    dispatchChangeStarting(newHolder, false);
                }
            });

            animatorSet.start();
        } else {
            // Finishing at once keeps RecyclerView from waiting on a change that never animates.
            dispatchChangeFinished(newHolder, false);
        }

        // False means no runPendingAnimations call is needed, since the animation was started or
        // finished here.
        return false;
    }
    @Override
    public boolean canReuseUpdatedViewHolder(@NonNull RecyclerView.ViewHolder  viewHolder){
        // Returning true lets RecyclerView pass the same holder as old and new, so the animation
        // runs on the existing row view.
        return true;
    }
    interface AnimationEndListener {
        void onChangeFinished(RecyclerView.ViewHolder viewHolder, int initialHeight);
    }
}
