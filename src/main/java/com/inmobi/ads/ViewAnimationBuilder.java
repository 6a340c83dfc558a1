/*
 * Turns a ViewTransition's start and end position and scale into Android animators for one view,
 * then starts them and tracks them in a shared list. createAnimators builds one AnimationEntry per
 * property whose start and end differ, each given the transition's timing by wrapAnimator.
 * startAnimators starts the entries not yet marked started, beginning at their saved play time,
 * and adds each entry to animators once so the builder keeps a record of them.
 */
package com.inmobi.ads;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ViewAnimationBuilder {
    private static final String TAG = "l";
    /**
     * Entries passed to startAnimators, each added only once.
     */
    List animators = new ArrayList<>();
    boolean hasStarted = false;

    /**
     * Returns null instead of an empty list when no property changes; an exception while reading
     * the transition or building an animator ends the build early and returns the entries created
     * so far.
     */
    final List createAnimators(final View view, ViewTransition transition) {
        List list = new LinkedList<AnimationEntry>();

        try {
            float fromValue,
                    toValue;

            // translate left/right
            fromValue = NativeViewFactory.toFloat(transition.properties.startPosition.x);
            toValue = NativeViewFactory.toFloat(transition.properties.endPosition.x);
            // Position changes animate layout margins instead of translation, so each frame sets
            // new layout params and the view is laid out again.
            if (fromValue != toValue) {
                // Both ends are truncated to int before animating, e.g. 10.7 to 20.2 animates from
                // 10 to 20.
                ValueAnimator positionAnimatorX = ValueAnimator.ofFloat(
                        (int) (fromValue), (int) (toValue)
                );
                final NativeContainerLayout.NativeLayoutParams layoutParams =
                        (NativeContainerLayout.NativeLayoutParams) view.getLayoutParams();
                positionAnimatorX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                        Object value = animation.getAnimatedValue();
                        if (value instanceof Float) {
                            int v = ((Float) value).intValue();
                            layoutParams.setMarginStart(v);
                            view.setLayoutParams(layoutParams);
                        }
                    }
                });
                list.add(wrapAnimator(positionAnimatorX, transition));
            }

            // translate up/down
            fromValue = NativeViewFactory.toFloat(transition.properties.startPosition.y);
            toValue = NativeViewFactory.toFloat(transition.properties.endPosition.y);
            if (fromValue != toValue) {
                ValueAnimator positionAnimatorY = ValueAnimator.ofFloat(
                        (int) (fromValue), (int) (toValue)
                );
                final NativeContainerLayout.NativeLayoutParams layoutParams =
                        (NativeContainerLayout.NativeLayoutParams) view.getLayoutParams();
                positionAnimatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                        Object value = animation.getAnimatedValue();
                        if (value instanceof Float) {
                            int v = ((Float) value).intValue();
                            // Vertical motion sets the top margin and resets the left, right and
                            // bottom margins to 0 on every frame.
                            layoutParams.setMargins(0, v, 0, 0);
                            view.setLayoutParams(layoutParams);
                        }
                    }
                });
                list.add(wrapAnimator(positionAnimatorY, transition));
            }

            // scale x
            fromValue = NativeViewFactory.toFloat(transition.properties.startScale.x);
            toValue = NativeViewFactory.toFloat(transition.properties.endScale.x);
            if (fromValue != toValue) {
                Animator animator = createScaleAnimator(view, "scaleX", fromValue, toValue);
                list.add(wrapAnimator(animator, transition));
            }

            // scale y
            fromValue = NativeViewFactory.toFloat(transition.properties.startScale.y);
            toValue = NativeViewFactory.toFloat(transition.properties.endScale.y);
            if (fromValue != toValue) {
                Animator animator = createScaleAnimator(view, "scaleY", fromValue, toValue);
                list.add(wrapAnimator(animator, transition));
            }

        } catch (Exception ignore) {
        }

        return list.isEmpty() ? null : list;
    }

    /**
     * Timing values are scaled by 1000 into milliseconds, e.g. a delay of 2 becomes 2000 ms; with
     * no timing, or a part missing, duration and delay stay 0 and the animator goes straight to
     * its end value.
     */
    private AnimationEntry wrapAnimator(Animator animator, ViewTransition transition)
            throws IOException {
        animator.setDuration(0);
        animator.setStartDelay(0);

        AnimationTiming timing = transition.properties.getTiming();
        if (timing != null) {
            AnimationTiming.TimeValue delay = timing.delay;
            AnimationTiming.TimeValue duration = timing.duration;

            if (duration != null) {
                animator.setDuration(duration.getValue() * 1000L);
            }
            if (delay != null) {
                animator.setStartDelay(delay.getValue() * 1000L);
            }
        }

        return new AnimationEntry(this, animator);
    }

    /**
     * Pivots at the view's top-left corner so scaling grows from there, and animates only to end
     * divided by start, beginning from the view's current scale; e.g. start 2 and end 3 animates
     * the property to 1.5.
     */
    private static Animator createScaleAnimator(View view, String attr, float start, float end) {
        view.setPivotX(0.0f);
        view.setPivotY(0.0f);

        // Animates the property to the ratio of the end value to the start value
        return ObjectAnimator.ofFloat(view, attr, new float[]{(float) end / start});
    }

    /**
     * Null input is ignored. Entries already marked started are not restarted but are still
     * recorded; unstarted ones seek to their saved playTime first, so playback begins at that
     * offset.
     */
    final void startAnimators(@Nullable List animators) {
        if (animators == null) {
            return;
        }
        for (Object object : animators) {
            AnimationEntry animationEntry = (AnimationEntry) object;
            if (!animationEntry.started) {
                // Both the ValueAnimator and ObjectAnimator instances built here are
                // ValueAnimators, so the cast holds for entries from createAnimators.
                ValueAnimator animator = (ValueAnimator) animationEntry.animator;
                animator.setCurrentPlayTime(animationEntry.playTime);
                animator.start();
            }
            if (!this.animators.contains(animationEntry)) {
                this.animators.add(animationEntry);
            }
        }
    }
}
