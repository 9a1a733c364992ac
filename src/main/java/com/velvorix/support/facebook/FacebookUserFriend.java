package com.velvorix.support.facebook;

/**
 * Facebook 好友
 */
public class FacebookUserFriend extends FacebookUser {
}
