package com.velvorix.support.components;

import android.app.Activity;
import android.widget.FrameLayout;

import com.velvorix.support.utils.ViewUtil;
import com.velvorix.support.views.GameFloateProgress;

/**
 * Attaches a GameFloateProgress view to the activity's root FrameLayout while work is in progress.
 */
public class GameProgress {

    private Activity mActivity;
    private GameFloateProgress eglsFloateProgress;
    /**
     * Both statics are shared by every instance. While one instance is showing, show() on another
     * adds nothing until that instance's dismiss() clears isVisibility.
     */
    private static boolean isVisibility = false;
    private static FrameLayout mContainer;

    public GameProgress(Activity activity) {
        mActivity = activity;
        eglsFloateProgress = new GameFloateProgress(activity);
    }

    public void setSubmit(boolean submit) {
        if (null != eglsFloateProgress) {
            eglsFloateProgress.setSubmit(submit);
        }
    }

    public void setRootBgColor(int color) {
        eglsFloateProgress.setRootBgColor(color);
    }

    public void show() {
        if (null != mActivity) {
            FrameLayout container = ViewUtil.getRoot(mActivity);
            // With no root found, only the null container is remembered and nothing is shown.
            if (container == null || eglsFloateProgress == null) {
                mContainer = container;
                return;
            }

            // A view can have only one parent, so it is detached from an earlier container before
            // it is added to the new one.
            if (eglsFloateProgress.getParent() == container) {
                return;
            } else if (mContainer != null
                    && eglsFloateProgress.getParent() == mContainer) {
                mContainer.removeView(eglsFloateProgress);
            }

            mContainer = container;

            if (!isVisibility) {
                container.addView(eglsFloateProgress);
                isVisibility = true;
            }
        }

    }

    public void dismiss() {
        if (null != mActivity) {
            FrameLayout container = ViewUtil.getRoot(mActivity);
            // Only the instance whose view is shown clears the shared flag, so another instance's
            // dismiss() cannot leave the shown view without an owner.
            if (eglsFloateProgress == null || eglsFloateProgress.getParent() == null) {
                return;
            }
            if (isVisibility && container != null) {
                container.removeView(eglsFloateProgress);
            }

            // Cleared even when the root has changed, so the next show() adds the view again.
            isVisibility = false;

            if (mContainer == container) {
                mContainer = null;
            }
        }
    }

    public void destroy() {
        // A view still shown is removed, so the statics keep no destroyed activity's views.
        dismiss();
        mActivity = null;
    }
}
