package com.zenlalio.coolshare.softap;

/**
 * Values both ends of the hotspot mode must share.
 */
public class Global {
	/** Key of the hotspot a receiver starts and a sender joins (WPA needs 8 or more characters). */
	public static final String PASSWORD = "coolshare";
	/** Reported by SocketServer through ServerMsgListener.handlerHotMsg once a sender connects. */
	public static final String INT_SERVER_SUCCESS = "server_success";
}
