/*
 * Listener attached to a home-screen animator set that, once the set ends, schedules a reveal
 * action on the given image view 2500 ms later. It passes the activity and the same set into that
 * action.
 */
package app.coroutines;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.widget.ImageView;

import com.evremex.xsi.ui.HomeActivity;

import e0.HomeRevealAction;
import kotlin.jvm.internal.Intrinsics;

/**

 * On completion, waits 2500 ms and then runs the follow-up action for the animator set.

 */

public final class HomeAvatarAnimatorEndListener extends AnimatorListenerAdapter {
    /**
     * Used only as the handler for the delayed post, so the action runs on that view's UI thread.
     */
    public final ImageView view;
    public final HomeActivity activity;
    public final AnimatorSet set;
    public static final int DEFAULT_INDEX = 0;

    public HomeAvatarAnimatorEndListener(ImageView view, HomeActivity activity, AnimatorSet set) {
        super();
        this.view = view;
        this.activity = activity;
        this.set = set;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Rejects a null animation argument with an exception before scheduling anything.
        Intrinsics.checkNotNullParameter(animator, "animation");
        // A new action is created on every end, so each time the set ends another post is queued.
        HomeRevealAction homeRevealAction = new HomeRevealAction(this.activity, 6, this.set);
        this.view.postDelayed(homeRevealAction, 2500);
    }
}
