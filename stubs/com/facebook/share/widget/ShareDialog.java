/* Stand-in for the Facebook SDK's ShareDialog (stubs/): show starts the share screen for a result
   (action "com.facebook.stand_in.SHARE", request code 0xFB02) with extra "content_type" "photo"
   (and the Bitmaps in the Parcelable ArrayList extra "photos") or "link" (and the link in
   "content_url"). Result Intent: "error" -> onError; RESULT_CANCELED -> onCancel; otherwise
   onSuccess. canShow: a link always, photos only when the app com.facebook.katana is installed. */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;

public class ShareDialog {

    private static final String ACTION_SHARE = "com.facebook.stand_in.SHARE";
    private static final int REQUEST_CODE_SHARE = 0xFB02;

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        if (contentType == ShareLinkContent.class) {
            return true;
        }
        if (contentType == SharePhotoContent.class) {
            Context context = FacebookSdk.getApplicationContext();
            if (context == null) {
                return false;
            }
            try {
                context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
        return false;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerHandler(REQUEST_CODE_SHARE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (data != null && data.hasExtra("error")) {
                    callback.onError(new FacebookException(data.getStringExtra("error")));
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else {
                    // The result carries no post id, unlike the SDK's Sharer.Result, which offers
                    // getPostId.
                    callback.onSuccess(new Sharer.Result());
                }
            }
        });
    }

    public void show(SharePhotoContent content) {
        ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
        for (SharePhoto photo : content.getPhotos()) {
            bitmaps.add(photo.getBitmap());
        }
        Intent intent = new Intent(ACTION_SHARE);
        intent.putExtra("content_type", "photo");
        intent.putParcelableArrayListExtra("photos", bitmaps);
        activity.startActivityForResult(intent, REQUEST_CODE_SHARE);
    }

    public void show(ShareLinkContent content) {
        Intent intent = new Intent(ACTION_SHARE);
        intent.putExtra("content_type", "link");
        intent.putExtra("content_url", content.getContentUrl() == null ? null : content.getContentUrl().toString());
        activity.startActivityForResult(intent, REQUEST_CODE_SHARE);
    }
}
