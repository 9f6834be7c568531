/*
 * Holds the constants shared by the Wi-Fi transfer code: one-byte protocol codes, a buffer size,
 * timeouts, peer addresses and ports, intent action and extra keys, NSD service names, and a list
 * of head-image colour codes. Most members are static final compile-time constants, so callers
 * keep their own copies and must be rebuilt when a value here changes. The non-final statics
 * ENTER_MAIN_ACTIVITY_COUNT, SOFTAP_IP_SERVER and BUF_SIZE, and the contents of headImageColor,
 * are state for the whole process that any code can change.
 */
package com.zenlalio.coolshare.wifitransfer;

import java.util.ArrayList;

public class WifiHelper {

	/**
	 * Not final and starts at 1, so it works as a counter shared by the whole process, and any
	 * class can read or reassign it.
	 */
	public static int ENTER_MAIN_ACTIVITY_COUNT = 1;

	/**
	 * 512 * 1024 = 524288 bytes.
	 */
	public static final int BUFFER_LENGTH = 512 * 1024;// 512K
	public static final long MESSAGE_LENGTH = 288L;

	public static final int WIFI_DIRECT = 2;

	/**
	 * These are declared as byte so each code fits in one byte of a message. BEGIN_SEND and
	 * END_SEND must stay distinct, and so must the selected and not-selected pair below.
	 */
	public static final byte BEGIN_SEND = 1;
	public static final byte END_SEND = 2;

	public static final byte CATEGORY_SELECTED = 1;
	public static final byte CATEGORY_NOT_SELECTED = 2;

	/**
	 * The five message kinds are numbered 1 to 5, so a new kind needs a byte value not yet used.
	 */
	public static final byte MESSAGE_HEAD = 1;
	public static final byte MESSAGE_CONTENT = 2;
	public static final byte MESSAGE_FILE_ATTRIBUTE = 3;
	public static final byte MESSAGE_FILE_URI = 4;
	public static final byte MESSAGE_LOAD_IMAGE = 5;

	public static final byte BATCH_SELECT_CATEGORY = 1;

	/**
	 * Each value is written as seconds times 1000, giving 6000, 20000 and 120000, so Wi-Fi Direct
	 * is scanned twenty times less often than hotspots.
	 */
	public static final int SCAN_WIFI_HOT_INTERVAL = 6 * 1000;
	public static final int P2P_CONNECTION_TIMEOUT = 20 * 1000;
	public static final int SCAN_WIFI_DIRECT_INTERVAL = 120 * 1000;
	public static final int SOCKET_TIMEOUT = 20 * 1000;
	public static final int SERVER_SOCKET_TIMEOUT = 20 * 1000;

	/**
	 * These peer addresses default to the ones Android gives the Wi-Fi Direct group owner and the
	 * hotspot host. Tests and runs on one machine point the hotspot host at 127.0.0.1, through the
	 * system property coolshare.softap_ip_server or by assigning it.
	 */
	public static final String IP_SERVER = "192.168.49.1";
	/**
	 * The system property is read only once, when the class is first loaded. Setting the property
	 * after that has no effect, so later changes must assign this field directly.
	 */
	public static String SOFTAP_IP_SERVER = System.getProperty("coolshare.softap_ip_server",
			"192.168.43.1");
	public static final int SOFTAP_SERVER_PORT = 12345;

	/**
	 * SERVER_PORT and DOWNLOAD_SERVER_PORT share 8868, and TRANSFER_HEADIMAGE_PORT and
	 * CONTINUE_SERVER_PORT share 4545, so each pair names a single port number.
	 */
	public static final int SERVER_PORT = 8868;
	public static final int DOWNLOAD_SERVER_PORT = 8868;
	public static final int TRANSFER_HEADIMAGE_PORT = 4545;
	public static final int CONTINUE_SERVER_PORT = 4545;

	public static final String QQ_APP_ID = "QQ_APP_ID_PLACEHOLDER";
	public static final String WX_APP_ID = "WX_APP_ID_PLACEHOLDER";

	public static final int TRANSFER_DATE = 2;

	/**
	 * The path ends with a separator, so a file name can be appended to it directly.
	 */
	public static final String EXTERNAL_SDCARD_PATH = "/mnt/sdcard/";
	public static final int DISCOVER_SERVICE_TIMEUT = 15000;

	public static final int READ_DATA_TIMEOUT = 3 * 1000;
	public static final int READ_DATA_UNENOUGH = 10051;
	/**
	 * This is the length of a MAC address in text form: six two-digit hex groups plus five
	 * separators, 6 * 2 + 5 = 17.
	 */
	public static final int MAC_ADDRESS_LENGTH = 17;
	public static final int BACK_FILE_EXPLORER_ACTIVITY = 110;
	public static final int MSG_FINISH_RECEIVE = 10061;

	public static final int DISCOVER_SERVICE_PORT = 13339;
	public static final String DISCOVER_SERVICE_NAME = "com.zenlalio.coolshare.wifitransfer.DiscoverDeviceService";
	public static final String SHARE_VALUE = "share_vlaue";
	/**
	 * Action strings and extra keys are matched by exact string equality, so the sending and
	 * receiving sides must use these same constants. If a value is changed on one side only,
	 * intents stop matching and no error is raised.
	 */
	public static final String RECEIVER_PERSONAL_INFO = "net.coolpadcode.wifidirect.RECEIVER_PERSONAL_INFO";
	public static final String RECEIVER_NICK_NAME = "receiver_nick_name";
	public static final String RECEIVER_DEVICE_NAME = "receiver_device_name";
	public static final String RECEIVER_IS_GROUP_OWNER = "receiver_is_group_owner";
	public static final String SENDER_DEVICE_NAME = "sender_device_name";
	public static final String SENDER_PERSONAL_INFO = "net.coolpadcode.wifidirect.SENDER_PERSONAL_INFO";
	public static final String RECEIVER_IP_ADDRESS = "receiver_ip_address";
	public static final String CONTINUE_SEND = "net.coolpadcode.wifidirect.CONTINUE_SEND";
	public static final String CONNECTED_DEVICE ="connected_device";
	public static final String RECEIVE_CONNECTION_MODE ="receive_connection_mode";
	public static final String RECEIVE_CONTENT_LIST_SHOW = "net.coolpadcode.wifidirect.RECEIVE_CONTENT_LIST_SHOW";
	public static final String SEND_CONNECTION_MODE = "send_connection_mode";
	public static final String START_SEND_MESSAGE = "net.coolpadcode.wifidirect.START_SEND_MESSAGE";
	public static final int RECEIVE_FILE = 0;
	public static final int SEND_FILE = 1;
	/**
	 * SAME_LAN, SOFT_AP and WIFI_DIRECT take 3, 1 and 2, so the three values never collide.
	 */
	public static final int SAME_LAN = 3;
	public static final int SOFT_AP = 1;
	public static final String LOCAL_MAC_ADDRESS = "local_mac_address";
	public static final byte NORMAL_HEAD_MESSAGE = 3;
	public static final int DISCONNECT = 102;
	public static final int INTERRUPT_THREAD = 105;
	public static final int READY_RECEIVE_FILE = 1001;
	public static final int READY_SEND_FILE = 1002;
	public static final byte RANDOM_SELECT_FILE = 2;
	public static final byte IS_FILE = 1;
	public static final byte IS_FOLDER = 2;
	public static final String FINISH_MAIN_ACTIVITY = "net.coolpadcode.index.FINISH_MAIN_ACTIVITY";
	public static final String WIRELESS_SHARE = "wireless_share";
	
	public static final String MODULE_CATEGORY = "module_category";
	public static final String ONE_TO_ONE_SHARE = "one_to_one_share";
	public static final String TARGET_FOLDER_PATH = "target_folder_path";
	// coolpad file explorer
	public static final String COOLPAD_FILE_MANAGER_PACKAGENMAE = "com.zenlalio.android.filebrowser";
	public static final String COOLPAD_FILE_MANAGER_CLASSNMAE = "com.zenlalio.android.filebrowser.activity.FileBrowserActivity";
	public static final String UPDATE_ALERT_DIALOG_TILE = "net.micode.fileexplorer.UPDATE_ALERT_DIALOG_TILE";
	public static final String FINISH_FILETAB_ACTIVITY = "net.micode.fileexplorer.FINISH_FILE_EXPLORER_ACTIVITY";
	public static final String DEVICE_MODE = "deviceMode";
	// for discovering via NSD
	public static final String WIRELESS_SHARING_SERVICE_INSTANCE = "_wifiwirelesssharing";
	/**
	 * All three registrations use the DNS-SD type _presence._tcp, so only the instance name tells
	 * the services apart during discovery.
	 */
	public static final String WIRELESS_SHARING_SERVICE_REG_TYPE = "_presence._tcp";
	public static final String CLONEIT_SERVICE_INSTANCE = "_wificloneit";
	public static final String CLONEIT_SERVICE_REG_TYPE = "_presence._tcp";
	public static final String CLONEIT = "Cloneit";
	public static final String SERVICE_INSTANCE = "_wifidemotest";
	public static final String SERVICE_REG_TYPE = "_presence._tcp";
	public static final String TXTRECORD_PROP_AVAILABLE = "available";

	public static final int MINI_KIND = 1;

	/**
	 * Not final, so the default of 250 can be changed at run time, and the change applies to every
	 * user of the field.
	 */
	public static int BUF_SIZE = 250;

	/**
	 * final fixes only the reference, and the list itself stays mutable. The static block runs
	 * once at class load, and the order of its add calls fixes each index, from 0 for "red" to 9
	 * for "bro".
	 */
	public static final ArrayList<String> headImageColor = new ArrayList<String>();
	static {
		headImageColor.add("red");
		headImageColor.add("gre");
		headImageColor.add("dar");
		headImageColor.add("yel");
		headImageColor.add("blu");
		headImageColor.add("org");
		headImageColor.add("pur");
		headImageColor.add("pin");
		headImageColor.add("whi");
		headImageColor.add("bro");
	}

}
