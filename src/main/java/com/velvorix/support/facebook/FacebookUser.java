/*
 * Plain mutable holder for a Facebook user's id, nickname and picture URL; every field starts null
 * and setters store values as given.
 */
package com.velvorix.support.facebook;

/**
 * Facebook 用户信息
 */
public class FacebookUser {

	private String uid;
	private String nickName;
	private String picUrl;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
}
