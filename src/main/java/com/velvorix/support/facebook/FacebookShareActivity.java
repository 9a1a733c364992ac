/*
 * Shows a Facebook share dialog for one item described by the launching intent, reports the
 * outcome through the share callback held by FacebookHelper, and then closes itself. onCreate
 * calls init first, so the callback manager and result callback exist before any share method
 * registers them with a dialog. The intent's contentType picks the source: a Base64 image stored
 * in shared preferences, an image file path, or a link. Errors, cancels and dialog results go
 * through the three handleShareResult methods, which notify the callback if one is set and then
 * finish the activity. onActivityResult forwards results to the callback manager so the dialog
 * outcome reaches sharerResultCallback.
 */
package com.velvorix.support.facebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.widget.Toast;

import com.velvorix.support.R;
import com.velvorix.support.utils.FileUtil;
import com.velvorix.support.utils.FormatUtil;
import com.velvorix.support.utils.LogUtil;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.io.ByteArrayInputStream;
import java.io.File;

public class FacebookShareActivity extends Activity {

    /**
     * Created anew for each share request; it lives only as long as this activity.
     */
    private ShareDialog mShareDialog;

    /**
     * Created in init and passed to every dialog's registerCallback; onActivityResult feeds
     * results into it.
     */
    private CallbackManager shareCallbackManager;

    /**
     * Converts SDK share results into the handleShareResult calls; it is built once in init and
     * reused by all three share paths.
     */
    private FacebookCallback<Sharer.Result> sharerResultCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before any share call, because every share path registers shareCallbackManager
        // and sharerResultCallback, which would still be null otherwise.
        init();

        final String contentType = getIntent().getStringExtra("contentType");
        final String contentImage = getIntent().getStringExtra("contentImage");
        final String contentUrl = getIntent().getStringExtra("contentUrl");

        // For "imageBase64" the image does not travel in the intent. It is read from shared
        // preferences under "share_image", with an empty string as the default when nothing is
        // stored.
        if (contentType.equals("imageBase64")) {
            String imageBase64 = FileUtil.getSPString(FacebookShareActivity.this,"share_image","");
            if (!FormatUtil.isEmpty(imageBase64)) {
                // The decoded bytes are turned into a Bitmap. If they do not form a readable
                // image, decodeStream returns null and shareImage(Bitmap) reports "no picture".
                byte[] byte64 = Base64.decode(imageBase64,Base64.DEFAULT);
                ByteArrayInputStream bais = new ByteArrayInputStream(byte64);
                Bitmap bitmap = BitmapFactory.decodeStream(bais);
                shareImage(bitmap);
            } else {
                handleShareResultError("no picture");
            }
        } else if (contentType.equals("imageFilePath")) {
            // For "imageFilePath", contentImage holds a filesystem path that is checked and
            // decoded in shareImage(String).
            shareImage(contentImage);
        } else if (contentType.equals("link")) {
            // For "link", contentUrl is parsed as a Uri and shared as link content.
            shareLink(contentUrl);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the share dialog's result never reaches sharerResultCallback,
        // and the caller gets no success, cancel or error.
        shareCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event is swallowed, so the user cannot close the activity while
        // sharing. Repeated key events (repeat count above zero) fall through to the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            // swallow the back key while sharing
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Looks up the callback on the FacebookHelper singleton at call time, so a callback set or
     * cleared after launch is honoured. The activity finishes whether or not a callback exists.
     */
    private void handleShareResultError(String message) {
        if (null != FacebookHelper.getInstance().getFacebookShareCallback()) {
            FacebookHelper.getInstance().getFacebookShareCallback().onError(message);
        }
        finish();
    }

    private void handleShareResultCancel() {
        if (null != FacebookHelper.getInstance().getFacebookShareCallback()) {
            FacebookHelper.getInstance().getFacebookShareCallback().onCancel();
        }
        finish();
    }

    private void handleShareResultSuccess() {
        if (null != FacebookHelper.getInstance().getFacebookShareCallback()) {
            FacebookHelper.getInstance().getFacebookShareCallback().onSuccess();
        }
        finish();
    }

    /**
     * A null bitmap means there was nothing decodable to share, and it is reported as an error
     * rather than a cancel.
     */
    private void shareImage(Bitmap bitmap) {

        if (null == bitmap) {
            handleShareResultError("no picture");
        } else {
            // If checkInstallation returns false, the user sees a toast and the outcome is
            // reported as a cancel, not an error.
            if (FacebookHelper.getInstance().checkInstallation()) {

                SharePhoto photo = new SharePhoto.Builder()
                        .setBitmap(bitmap)
                        .build();

                SharePhotoContent sharePhotoContent =  new SharePhotoContent.Builder()
                        .addPhoto(photo)
                        .build();

                // The callback is registered before show, so the dialog's result is routed back
                // through shareCallbackManager.
                mShareDialog = new ShareDialog(this);
                mShareDialog.registerCallback(shareCallbackManager, sharerResultCallback);

                // When canShow is false, the dialog is not shown and an error is reported.
                if (ShareDialog.canShow(SharePhotoContent.class)) {
                    mShareDialog.show(sharePhotoContent);
                } else {
                    handleShareResultError("can not show");
                }

            } else {
                Toast.makeText(this,getString(R.string.egls_share_fb_uninstalled),Toast.LENGTH_SHORT).show();
                handleShareResultCancel();
            }
        }
    }


    /**
     * The path must name an existing regular file. An empty path, a missing file or a directory is
     * each reported as "no picture".
     */
    private void shareImage(String imageFilePath) {

        if (FormatUtil.isEmpty(imageFilePath)) {
            handleShareResultError("no picture");
        } else {

            final File file = new File(imageFilePath);
            if (file.exists() && file.isFile()) {

                if (FacebookHelper.getInstance().checkInstallation()) {
                    // The whole image file is decoded into memory before it is wrapped in a
                    // SharePhoto.
                    Bitmap bitmap = BitmapFactory.decodeFile(imageFilePath);

                    SharePhoto photo = new SharePhoto.Builder()
                            .setBitmap(bitmap)
                            .build();

                    SharePhotoContent sharePhotoContent =  new SharePhotoContent.Builder()
                            .addPhoto(photo)
                            .build();

                    mShareDialog = new ShareDialog(this);
                    mShareDialog.registerCallback(shareCallbackManager, sharerResultCallback);

                    if (ShareDialog.canShow(SharePhotoContent.class)) {
                        mShareDialog.show(sharePhotoContent);
                    } else {
                        handleShareResultError("can not show");
                    }

                } else {
                    Toast.makeText(this,getString(R.string.egls_share_fb_uninstalled),Toast.LENGTH_SHORT).show();
                    handleShareResultCancel();
                }
            } else {
                handleShareResultError("no picture");
            }
        }
    }

    /**
     * An empty link is reported as "no link". Otherwise the string is parsed with Uri.parse and
     * shown in the same registered dialog flow as images.
     */
    private void shareLink(String link) {
        if (FormatUtil.isEmpty(link)) {
            handleShareResultError("no link");
        } else {

            if (FacebookHelper.getInstance().checkInstallation()) {
                ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(link))
                        .build();


                mShareDialog = new ShareDialog(this);
                mShareDialog.registerCallback(shareCallbackManager, sharerResultCallback);
                ShareDialog.canShow(ShareLinkContent.class);
                mShareDialog.show(shareLinkContent);

            } else {
                Toast.makeText(this,getString(R.string.egls_share_fb_uninstalled),Toast.LENGTH_SHORT).show();
                handleShareResultCancel();
            }
        }
    }

    /**
     * Sets up the callback manager and the single result callback that all share paths register.
     * onActivityResult relies on shareCallbackManager being non-null.
     */
    private void init() {

        shareCallbackManager = CallbackManager.Factory.create();

        sharerResultCallback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                LogUtil.d("Success");
                // A completed share is reported as success; the Sharer.Result content itself is
                // not inspected.
                handleShareResultSuccess();
            }

            @Override
            public void onCancel() {
                LogUtil.d("Cancel");
                handleShareResultCancel();
            }

            @Override
            public void onError(FacebookException e) {
                LogUtil.d(e.getMessage());
                // The exception message is both logged and passed as the error text to the
                // caller's callback.
                handleShareResultError(e.getMessage());
            }
        };
    }

}
