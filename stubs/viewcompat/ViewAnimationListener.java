package viewcompat;

import android.view.View;

/**
 * Stand-in for a view animation listener as BrimevioUtils implements it: told when the animation
 * of a view starts and ends.
 */
public interface ViewAnimationListener {
    void onAnimationStart(View view);

    void onAnimationEnd(View view);
}
