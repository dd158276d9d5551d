/*
 * Immutable record of child view ids inside a root view, assembled step by step through the nested
 * Builder. BaseNativeView.registerView looks up the title, description and call-to-action ids in
 * root and attaches its click listener to each view it finds. An id that is never set stays 0,
 * which registerView treats as absent.
 */
package com.brilavan.ad.nat;

import android.view.View;

/**
 * 广告视图中各元素的id
 */
public class ViewBinder {
    public final View root;
    public final int mediaViewId;
    public final int adFlagViewId;
    public final int titleId;
    public final int descId;
    public final int callToActionId;

    private ViewBinder(Builder builder) {
        root = builder.root;
        mediaViewId = builder.mediaViewId;
        adFlagViewId = builder.adFlagViewId;
        titleId = builder.titleId;
        descId = builder.descId;
        callToActionId = builder.callToActionId;
    }

    /**
     * Each setter returns the builder so calls can chain. build copies the current values, so
     * later changes to the builder don't affect a ViewBinder already built.
     */
    public static class Builder {
        private final View root;
        private int mediaViewId;
        private int adFlagViewId;
        private int titleId;
        private int descId;
        private int callToActionId;

        /**
         * The root is fixed at construction; ids are looked up only inside it.
         */
        public Builder(View root) {
            this.root = root;
        }

        public Builder mediaViewId(int id) {
            mediaViewId = id;
            return this;
        }

        public Builder adFlagViewId(int id) {
            adFlagViewId = id;
            return this;
        }

        public Builder titleId(int id) {
            titleId = id;
            return this;
        }

        public Builder descId(int id) {
            descId = id;
            return this;
        }

        public Builder callToActionId(int id) {
            callToActionId = id;
            return this;
        }

        public ViewBinder build() {
            return new ViewBinder(this);
        }
    }
}
