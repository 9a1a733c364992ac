/* Stand-in for Google Play Games' Games entry point (stubs/). A GoogleApiClient built with Games.API
 * needs a signed-in Google account to connect (see GoogleApiClient). The current player is named
 * after the signed-in account. Achievements are kept per client while it is connected; the
 * achievements screen Intent (action ACTION_SHOW_ACHIEVEMENTS) carries them as extras:
 *   "unlocked" (ArrayList<String> of unlocked ids, in unlock order) and
 *   "steps" (Bundle: achievement id -> int sum of increments). */
package com.google.android.gms.games;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class Games {

    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

    public static final Api<Void> API = new Api<Void>("games.API", true);

    public static final Scope SCOPE_GAMES = new Scope("games");

    public static final PlayersApi Players = new PlayersApi();

    public static final AchievementsApi Achievements = new AchievementsApi();

    private Games() {
    }

    /** Signs the Google account out, so the next connect needs a sign-in again. */
    public static void signOut(GoogleApiClient client) {
        Auth.GoogleSignInApi.signOut(client);
    }

    public static final class PlayersApi {

        private PlayersApi() {
        }

        /** The signed-in player, or null when the client is not connected. */
        public Player getCurrentPlayer(GoogleApiClient client) {
            if (!client.isConnected()) {
                return null;
            }
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(client.getContext());
            if (account == null || account.getAccount() == null) {
                return null;
            }
            return new Player(account.getAccount().name);
        }
    }

    public static final class AchievementsApi {

        private final Map<GoogleApiClient, Set<String>> unlocked = new WeakHashMap<GoogleApiClient, Set<String>>();
        private final Map<GoogleApiClient, Map<String, Integer>> steps = new WeakHashMap<GoogleApiClient, Map<String, Integer>>();

        private AchievementsApi() {
        }

        /** Ignored while the client is not connected. */
        public void unlock(GoogleApiClient client, String id) {
            if (!client.isConnected()) {
                return;
            }
            Set<String> ids = unlocked.get(client);
            if (ids == null) {
                ids = new LinkedHashSet<String>();
                unlocked.put(client, ids);
            }
            ids.add(id);
        }

        /** Ignored while the client is not connected. */
        public void increment(GoogleApiClient client, String id, int numSteps) {
            if (!client.isConnected()) {
                return;
            }
            Map<String, Integer> counts = steps.get(client);
            if (counts == null) {
                counts = new LinkedHashMap<String, Integer>();
                steps.put(client, counts);
            }
            Integer old = counts.get(id);
            counts.put(id, (old == null ? 0 : old) + numSteps);
        }

        public Intent getAchievementsIntent(GoogleApiClient client) {
            Intent intent = new Intent(ACTION_SHOW_ACHIEVEMENTS);
            Set<String> ids = unlocked.get(client);
            intent.putStringArrayListExtra("unlocked",
                    ids == null ? new ArrayList<String>() : new ArrayList<String>(ids));
            Bundle counts = new Bundle();
            Map<String, Integer> stepMap = steps.get(client);
            if (stepMap != null) {
                for (Map.Entry<String, Integer> entry : stepMap.entrySet()) {
                    counts.putInt(entry.getKey(), entry.getValue());
                }
            }
            intent.putExtra("steps", counts);
            return intent;
        }
    }
}
