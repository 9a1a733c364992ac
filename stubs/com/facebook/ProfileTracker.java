/* Stand-in for the Facebook SDK's ProfileTracker (stubs/): between startTracking and stopTracking
   it is told of every change of the current Profile, at the moment Profile.setCurrentProfile runs. */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileTracker {

    private static final List<ProfileTracker> activeTrackers = new ArrayList<ProfileTracker>();

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void startTracking() {
        synchronized (activeTrackers) {
            if (!activeTrackers.contains(this)) {
                activeTrackers.add(this);
            }
        }
    }

    public void stopTracking() {
        synchronized (activeTrackers) {
            activeTrackers.remove(this);
        }
    }

    static void notifyChange(Profile oldProfile, Profile newProfile) {
        List<ProfileTracker> trackers;
        synchronized (activeTrackers) {
            // A copy, since a tracker may stop itself from inside its callback.
            trackers = new ArrayList<ProfileTracker>(activeTrackers);
        }
        for (ProfileTracker tracker : trackers) {
            tracker.onCurrentProfileChanged(oldProfile, newProfile);
        }
    }
}
