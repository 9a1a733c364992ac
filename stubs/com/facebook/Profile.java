/* Stand-in for the Facebook SDK's Profile (stubs/): a user id and name; the current profile is
   kept here, and each change of it is told to the ProfileTrackers that are tracking. */
package com.facebook;

public final class Profile {

    private static Profile currentProfile = null;

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static synchronized Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile oldProfile;
        synchronized (Profile.class) {
            oldProfile = currentProfile;
            currentProfile = profile;
        }
        if (oldProfile != profile) {
            ProfileTracker.notifyChange(oldProfile, profile);
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
