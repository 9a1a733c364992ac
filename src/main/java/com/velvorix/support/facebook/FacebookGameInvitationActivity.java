/*
 * Shows the Facebook game request dialog using a title and text taken from the Intent. It then
 * turns the chosen recipient ids into invited-friend records by asking FacebookHelper about one id
 * at a time. The outcome goes to the invitation callback that FacebookHelper holds, and the
 * activity finishes after success, cancel or error. The dialog's callback fires only because
 * onActivityResult forwards the SDK result.
 */
package com.velvorix.support.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.velvorix.support.utils.FormatUtil;
import com.velvorix.support.utils.LogUtil;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;

import java.util.ArrayList;
import java.util.List;

public class FacebookGameInvitationActivity extends Activity {

	private CallbackManager gameInvitationCallbackManager = null;

	private List<FacebookInvitedFriend> facebookInvitedFriends = null;
	private List<String> toList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// init must run before registerCallback below, which needs the callback manager to exist
		// already.
		init();

		String contentTitle = getIntent().getStringExtra("contentTitle");
		String contentText = getIntent().getStringExtra("contentText");

		GameRequestDialog gameRequestDialog = new GameRequestDialog(this);
		gameRequestDialog.registerCallback(gameInvitationCallbackManager, new FacebookCallback<GameRequestDialog.Result>() {
			@Override
			public void onSuccess(GameRequestDialog.Result result) {
				facebookInvitedFriends = new ArrayList<FacebookInvitedFriend>();
				toList = result.getRequestRecipients();
				LogUtil.d("Success");

				// The lookup chain starts at index 0. An empty or missing recipient list is
				// reported as a cancel, not as a success with no friends.
				if (null != toList && 0 < toList.size()) {
					requestFriendInfo(toList.get(0), 0);
				}
				else {
					handleGameInvitationCancel();
				}
			}

			@Override
			public void onError(FacebookException e) {
				LogUtil.d(e.getMessage());
				handleGameInvitationError(e.getMessage());
			}

			@Override
			public void onCancel() {
				LogUtil.d("Cancel");
				handleGameInvitationCancel();
			}
		});

        GameRequestContent.Builder builder = new GameRequestContent.Builder();
        if (false == FormatUtil.isEmpty(contentTitle)) {
            builder.setTitle(contentTitle);
        }
        if (false == FormatUtil.isEmpty(contentText)) {
            builder.setMessage(contentText);
        }
        // APP_NON_USERS limits the dialog's suggestions to friends who do not use the app yet.
        builder.setFilters(GameRequestContent.Filters.APP_NON_USERS);

		GameRequestContent gameRequestContent = builder.build();
        
		gameRequestDialog.show(gameRequestContent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forwarding, the dialog's FacebookCallback would never fire and the activity
		// would stay open.
		gameInvitationCallbackManager.onActivityResult(requestCode, resultCode, data);
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the first back press, so the user cannot leave before the callback has been
        // told the result. Repeat key events still go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

	private void handleGameInvitationSuccess(List<FacebookInvitedFriend> facebookInvitedFriends) {
		if (null != FacebookHelper.getInstance().getFacebookGameInvitationCallback()) {
			FacebookHelper.getInstance().getFacebookGameInvitationCallback().onSuccess(facebookInvitedFriends);
		}

		finish();
	}

	private void handleGameInvitationCancel() {
		if (null != FacebookHelper.getInstance().getFacebookGameInvitationCallback()) {
			FacebookHelper.getInstance().getFacebookGameInvitationCallback().onCancel();
		}

		finish();
	}

	private void handleGameInvitationError(String errorMessage) {
		if (null != FacebookHelper.getInstance().getFacebookGameInvitationCallback()) {
			FacebookHelper.getInstance().getFacebookGameInvitationCallback().onError(errorMessage);
		}

		finish();
	}

	private void requestFriendInfo(String uid, final int index) {
		FacebookHelper.getInstance().requestFriendInfo(uid, index, new FacebookHelper.OnRequestUserInfoCallback() {
			@Override
			public void onResponse(FacebookUser facebookUser, int index) {
				if (null != facebookUser) {
					// FacebookHelper always passes a FacebookInvitedFriend here, so the cast
					// holds. A failed lookup still arrives, as an entry whose fields were never
					// set.
					facebookInvitedFriends.add((FacebookInvitedFriend) facebookUser);
				}

				// index is the position FacebookHelper echoes back. With three recipients the
				// calls run for 0, 1 and 2, and at 2 the test 2 < 2 fails, so the collected list
				// is reported.
				if (index < toList.size() - 1) {
					requestFriendInfo(toList.get(index + 1), index + 1);
				}
				else {
					handleGameInvitationSuccess(facebookInvitedFriends);
				}
			}
		});

	}

	private void init() {
		gameInvitationCallbackManager = CallbackManager.Factory.create();
	}
}
