/*
 * Mutable holder for a user's channel, accid, token, sign and entity strings; the fields are
 * public, so the setters are optional.
 */
package com.quadania.mobileappsdk.sdk;

public class GiantUserInfo {
	public String channel;
	public String accid;
	public String token;
	public String sign;
	public String entity;

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setAccid(String accid) {
		this.accid = accid;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

	public String getChannel() {
		return channel;
	}

	public String getAccid() {
		return accid;
	}

	public String getToken() {
		return token;
	}

	public String getSign() {
		return sign;
	}

	public String getEntity() {
		return entity;
	}

	/**
	 * Prints every field as is, including token and sign, so anything that logs this object logs
	 * them too.
	 */
	@Override
	public String toString() {
		return "GiantUserInfo [channel=" + channel + ", accid=" + accid
				+ ", token=" + token + ", sign=" + sign + ", entity=" + entity
				+ "]";
	}
}
