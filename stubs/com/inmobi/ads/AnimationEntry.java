// Stand-in for the InMobi ad SDK's animation record (outside code): one animator, whether it runs and where it stopped.
package com.inmobi.ads;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

final class AnimationEntry {
    final Animator animator;
    boolean started;
    long playTime;

    AnimationEntry(ViewAnimationBuilder builder, Animator animator) {
        this.animator = animator;
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                started = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                playTime = ((ValueAnimator) animation).getCurrentPlayTime();
                started = false;
            }
        });
    }
}
