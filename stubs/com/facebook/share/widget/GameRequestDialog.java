/* Stand-in for the Facebook SDK's GameRequestDialog (stubs/): show starts the game request screen
   for a result (action "com.facebook.stand_in.GAME_REQUEST", request code 0xFB03, extras "title",
   "message", "filters" = the filter's name). Result Intent: "error" -> onError; RESULT_CANCELED ->
   onCancel; otherwise onSuccess with the recipient ids of extra "to" (String[] or String
   ArrayList; missing -> empty list). */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GameRequestDialog {

    private static final String ACTION_GAME_REQUEST = "com.facebook.stand_in.GAME_REQUEST";
    private static final int REQUEST_CODE_GAME_REQUEST = 0xFB03;

    /**
     * Only the recipients are kept; the SDK's Result also gives the request id through
     * getRequestId.
     */
    public static final class Result {
        private final List<String> requestRecipients;

        private Result(List<String> requestRecipients) {
            this.requestRecipients = requestRecipients;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }

    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        callbackManager.registerHandler(REQUEST_CODE_GAME_REQUEST, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (data != null && data.hasExtra("error")) {
                    callback.onError(new FacebookException(data.getStringExtra("error")));
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else {
                    callback.onSuccess(new Result(recipients(data)));
                }
            }
        });
    }

    public void show(GameRequestContent content) {
        Intent intent = new Intent(ACTION_GAME_REQUEST);
        intent.putExtra("title", content.getTitle());
        intent.putExtra("message", content.getMessage());
        if (content.getFilters() != null) {
            intent.putExtra("filters", content.getFilters().name());
        }
        activity.startActivityForResult(intent, REQUEST_CODE_GAME_REQUEST);
    }

    private static List<String> recipients(Intent data) {
        if (data == null) {
            return Collections.<String>emptyList();
        }
        String[] toArray = data.getStringArrayExtra("to");
        if (toArray != null) {
            return Arrays.asList(toArray);
        }
        ArrayList<String> toList = data.getStringArrayListExtra("to");
        return toList == null ? Collections.<String>emptyList() : toList;
    }
}
