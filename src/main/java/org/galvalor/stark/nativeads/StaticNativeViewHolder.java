package org.galvalor.stark.nativeads;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The views of one ad layout, looked up once from the ids of a ViewBinder.
 */
public class StaticNativeViewHolder {
    @Nullable public View mainView;
    @Nullable public TextView titleView;
    @Nullable public TextView textView;
    @Nullable public TextView callToActionView;
    @Nullable public ImageView mainImageView;
    @Nullable public ImageView iconImageView;
    @Nullable public ViewGroup mediaView;
    @Nullable public ViewGroup adChoiceViewGroup;
    @Nullable public String defaultCallToAction;

    /**
     * A null view gives a holder with no views, only the binder's default call to action.
     */
    @NonNull
    public static StaticNativeViewHolder fromViewBinder(@Nullable View view, @NonNull ViewBinder viewBinder) {
        StaticNativeViewHolder holder = new StaticNativeViewHolder();
        holder.mainView = view;
        holder.defaultCallToAction = viewBinder.defaultCallToAction;
        if (view == null) {
            return holder;
        }
        holder.titleView = (TextView) view.findViewById(viewBinder.titleId);
        holder.textView = (TextView) view.findViewById(viewBinder.textId);
        holder.callToActionView = (TextView) view.findViewById(viewBinder.callToActionId);
        holder.mainImageView = (ImageView) view.findViewById(viewBinder.mainImageId);
        holder.iconImageView = (ImageView) view.findViewById(viewBinder.iconImageId);
        holder.mediaView = (ViewGroup) view.findViewById(viewBinder.mediaViewId);
        holder.adChoiceViewGroup = (ViewGroup) view.findViewById(viewBinder.adChoiceViewGroupId);
        return holder;
    }

    /**
     * The asset views that are present, as the clickable views of the ad.
     */
    @NonNull
    public List<View> getViewList() {
        List<View> views = new ArrayList<View>();
        View[] all = {titleView, textView, callToActionView, mainImageView, iconImageView, mediaView};
        for (View v : all) {
            if (v != null) {
                views.add(v);
            }
        }
        return views;
    }
}
