package org.galvalor.stark.nativeads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.galvalor.stark.common.Preconditions;

/**
 * This class can be used to set the click listener on an ad's view hierarchy.
 */
public class NativeClickHandler {

    @NonNull
    private final Context mContext;

    /**
     * Stores the application context to avoid holding an Activity past its lifetime.
     */
    public NativeClickHandler(@NonNull Context context) {
        Preconditions.checkNotNull(context);

        mContext = context.getApplicationContext();
    }

    /**
     * Assigns a click listener to a view and its descendants.
     *
     * @param view           The ad view container.
     * @param clickInterface The interface you want to call when ad click event happens.
     * @see #clearOnClickListener(View)
     */
    public void setOnClickListener(@NonNull View view, @NonNull final ClickHandler clickInterface) {
        // NoThrow checks make null arguments a silent no-op instead of an exception.
        if (!Preconditions.NoThrow.checkNotNull(view, "Cannot set click listener on a null view")) {
            return;
        }

        if (!Preconditions.NoThrow.checkNotNull(clickInterface, "Cannot set click listener with a null ClickInterface")) {
            return;
        }

        setOnClickListener(view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickInterface.handleClick(v);
            }
        });
    }

    /**
     * Applies the same listener to each listed view and, recursively, to all their descendants; an
     * empty list does nothing.
     */
    public void setOnClickListener(@NonNull List<View> clickableViews, @NonNull final ClickHandler clickInterface) {
        if (!Preconditions.NoThrow.checkNotNull(clickableViews, "Cannot set click listener on a null view")) {
            return;
        }

        if (!Preconditions.NoThrow.checkNotNull(clickInterface, "Cannot set click listener with a null ClickInterface")) {
            return;
        }

        setOnClickListener(clickableViews, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickInterface.handleClick(v);
            }
        });
    }

    /**
     * Clears click listeners from a view and its descendants.
     *
     * @param view The ad view you want to clear.
     */
    public void clearOnClickListener(View view) {
        // Null is accepted and ignored. Unlike setting, clearing also marks every view not
        // clickable.
        if (view != null) {
            view.setOnClickListener(null);
            view.setClickable(false);

            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;

                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    clearOnClickListener(viewGroup.getChildAt(i));
                }
            }
        }
    }

    /**
     * Recurses through the whole subtree, so every child view gets the same listener instance.
     */
    private void setOnClickListener(@NonNull View view, @Nullable View.OnClickListener onClickListener) {
        view.setOnClickListener(onClickListener);

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;

            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                setOnClickListener(viewGroup.getChildAt(i), onClickListener);
            }
        }
    }

    private void setOnClickListener(@NonNull List<View> clickableViews, @Nullable View.OnClickListener onClickListener) {
        if (clickableViews.size() > 0) {
            for (View view : clickableViews) {
                setOnClickListener(view, onClickListener);
            }
        }
    }
}
