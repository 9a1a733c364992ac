package com.velvorix.support.facebook;

/**
 * Facebook 游戏邀请的好友
 */
public class FacebookInvitedFriend extends FacebookUser {
}
