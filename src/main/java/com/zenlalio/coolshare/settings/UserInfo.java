/*
 * Serializable record of a user's nickname, MAC address and head image; toString leaves out the
 * MAC address.
 */
package com.zenlalio.coolshare.settings;

import java.io.Serializable;

public class UserInfo implements Serializable {
	public String nickName;
	public String macAddress;
	public int headImage;// 头像
	
	@Override
	public String toString() {
		return "UserInfo[" +
				"nickName:" +nickName +
				",headImage:" +headImage+ "]";
	}
}
