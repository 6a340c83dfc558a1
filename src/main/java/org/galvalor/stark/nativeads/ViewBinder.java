/*
 * Groups the view ids that map ad fields onto a layout, assembled through a fluent Builder and
 * then stored in final fields. The Builder starts either from a layout resource id or from an
 * existing View, in which case layoutId is fixed at 0. Any id left unset stays 0, and build()
 * passes the builder to the private constructor, which reads each value.
 */
package org.galvalor.stark.nativeads;

import android.support.annotation.NonNull;
import android.view.View;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ViewBinder {
    public final int layoutId;
    public final int titleId;
    public final int textId;
    public final int callToActionId;
    public final int mediaViewId;
    public final int mainImageId;
    public final int iconImageId;
    public final int adChoiceViewGroupId;
    /**
     * This is the builder's own map object, not a copy, so entries added through addExtra after
     * build() also appear here.
     */
    @NonNull public final Map<String, Integer> extras;
    public final View mainView;
    /**
     * Set only through callToActionIdWithUnion; otherwise it stays null.
     */
    public final String defaultCallToAction;

    private ViewBinder(@NonNull Builder builder) {
        this.layoutId = builder.layoutId;
        this.titleId = builder.titleId;
        this.textId = builder.textId;
        this.callToActionId = builder.callToActionId;
        this.mainImageId = builder.mainImageId;
        this.iconImageId = builder.iconImageId;
        this.adChoiceViewGroupId = builder.adChoiceViewGroupId;
        this.extras = builder.extras;
        this.mainView = builder.mainView;
        this.defaultCallToAction = builder.defaultCallToAction;
        this.mediaViewId = builder.mediaViewId;
    }

    public static final class Builder {
        private final int layoutId;
        private int titleId;
        private int textId;
        private int callToActionId;
        private String defaultCallToAction;
        private int mainImageId;
        private int iconImageId;
        private int adChoiceViewGroupId;
        private int mediaViewId;

        @NonNull private Map<String, Integer> extras;
        private View mainView = null;

        public Builder(int layoutId) {
            this.extras = Collections.emptyMap();
            this.layoutId = layoutId;
            this.extras = new HashMap<>();
        }

        /**
         * layoutId is fixed at 0 here, because this binder is based on a View rather than a layout
         * resource.
         */
        public Builder(View mainView) {
            this.extras = Collections.emptyMap();
            this.mainView = mainView;
            this.layoutId = 0;
            this.extras = new HashMap<>();
        }

        @NonNull
        public final Builder titleId(int titleId) {
            this.titleId = titleId;
            return this;
        }

        @NonNull
        public final Builder textId(int textId) {
            this.textId = textId;
            return this;
        }

        @NonNull
        public final Builder callToActionId(int callToActionId) {
            this.callToActionId = callToActionId;
            return this;
        }

        @NonNull
        public final Builder callToActionIdWithUnion(int callToActionId, String defaultCallToAction) {
            this.callToActionId = callToActionId;
            this.defaultCallToAction = defaultCallToAction;
            return this;
        }

        @NonNull
        public final Builder mainImageId(int mainImageId) {
            this.mainImageId = mainImageId;
            return this;
        }

        @NonNull
        public final Builder iconImageId(int iconImageId) {
            this.iconImageId = iconImageId;
            return this;
        }

        @NonNull
        public final Builder adChoiceViewGroupId(int adChoiceViewGroupId) {
            this.adChoiceViewGroupId = adChoiceViewGroupId;
            return this;
        }

        @NonNull
        public final Builder addExtras(Map<String, Integer> resourceIds) {
            // Replaces the whole map with a copy of resourceIds, which drops entries from earlier
            // addExtra calls, so it belongs before any addExtra. A null argument throws from the
            // HashMap copy constructor.
            this.extras = new HashMap<>(resourceIds);
            return this;
        }

        @NonNull
        public final Builder addExtra(String key, int resourceId) {
            // Writes into the current map; if a key repeats, the last resource id wins.
            this.extras.put(key, resourceId);
            return this;
        }

        @NonNull
        public final Builder mediaViewId(int mediaViewId) {
            this.mediaViewId = mediaViewId;
            return this;
        }

        @NonNull
        public final ViewBinder build() {
            return new ViewBinder(this);
        }
    }
}
