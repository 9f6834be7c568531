/*
 * Holds integer ids and static helpers that turn them into Android drawables, colors, text sizes
 * and text styling for the app's dialogs and controls. Drawable lookups go through one positional
 * index table, guarded by a chain of numeric spans that the constants define. The color and size
 * helpers instead take generated R ids and check them against the lowest and highest listed id
 * before asking Resources. Font helpers answer null, 0 or false for a null Context or an
 * out-of-range id, while the drawable helper throws. The only mutable state is a lazily cached
 * scaled density, and two helpers reach outside the app: one sends a binder transaction to a named
 * system service for theme properties, the other reads platform internal R fields by reflection.
 */
package com.zenlalio.coolshare.dialog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenlalio.coolshare.R;

public final class ResourceUtils {
	/**
	 * Filled by the first getScaledDensity call and never reset, so every later call returns that
	 * first measurement; null means nothing has been measured yet.
	 */
	private static Float scaledDensity;

	/**
	 * Return values of getThemeResourceStyle: 1 only when the theme service answers "rigo" in any
	 * letter case, 0 for any other answer and when no answer comes back.
	 */
	public static final int THEME_RESOURCE_STYLE_COMPATIBLE = 0x0;
	public static final int THEME_RESOURCE_STYLE_RIGO = 0x1;
	//define all icons of ActionBar in this project
	public static final int ICON_ACTIONBAR_ID_START = 0x0;
	/**
	 * Action-bar ids run from 0 to 46 with no gap or repeat, one per constant, so the START and
	 * END bounds enclose exactly these and NUMBER_OF_ACTIONBAR_ICON comes to 46 - 0 + 1 = 47.
	 */
	public static final int ICON_ACTIONBAR_ACCESSORY = 0;
	public static final int ICON_ACTIONBAR_ADD_ACCESSORY = 1;
	public static final int ICON_ACTIONBAR_ADD = 2;
	public static final int ICON_ACTIONBAR_BACKUP_BACKUP = 3;
	public static final int ICON_ACTIONBAR_BACKUP_LAND = 4;
	public static final int ICON_ACTIONBAR_BACKUP_QUIT = 5;
	public static final int ICON_ACTIONBAR_BACKUP_RECOVER = 6;
	public static final int ICON_ACTIONBAR_BATCH_OPERATION = 7;
	public static final int ICON_ACTIONBAR_CALENDAR_BACK_TO_DAY = 8;
	public static final int ICON_ACTIONBAR_CANCEL_ALL = 9;
	public static final int ICON_ACTIONBAR_CANCEL = 10;
	public static final int ICON_ACTIONBAR_CLIPBOARD = 11;
	public static final int ICON_ACTIONBAR_COMMENT= 12;
	
	public static final int ICON_ACTIONBAR_CONFIRM = 13;
	public static final int ICON_ACTIONBAR_CONTACT_BACKHOME = 14;
	public static final int ICON_ACTIONBAR_CONTACT_CANCEL_STORE = 15;
	public static final int ICON_ACTIONBAR_CONTACT_EMAIL = 16;	
	public static final int ICON_ACTIONBAR_CONTACT_PRIVATR_SMS = 17;
	public static final int ICON_ACTIONBAR_CONTACT_STORE = 18;
	public static final int ICON_ACTIONBAR_COPY = 19;
	public static final int ICON_ACTIONBAR_CUT = 20;
	public static final int ICON_ACTIONBAR_DATA_UPGRADE = 21;
	public static final int ICON_ACTIONBAR_DELETE_ALL = 22;
	public static final int ICON_ACTIONBAR_DELETE = 23;
	public static final int ICON_ACTIONBAR_DIAL_ADD_COMMUNICATION_GUARDS = 24;
	public static final int ICON_ACTIONBAR_DIAL_RECORD = 25;
	public static final int ICON_ACTIONBAR_DIAL = 26;
	public static final int ICON_ACTIONBAR_EDIT = 27;
	public static final int ICON_ACTIONBAR_EMAL_DOWNLOAD_ALL = 28;
	public static final int ICON_ACTIONBAR_EMAIL_TO_NEXT = 29;
	public static final int ICON_ACTIONBAR_FILEMANAGER_LIST = 30;
	public static final int ICON_ACTIONBAR_FILEMANAGER_ORDER = 31;
	public static final int ICON_ACTIONBAR_FILEMANAGER_THUMBNAIL = 32;
	public static final int ICON_ACTIONBAR_MENU = 33;
	public static final int ICON_ACTIONBAR_MESSAGE_RECORD = 34;
	public static final int ICON_ACTIONBAR_MESSAGE_NOT_READ = 35;
	public static final int ICON_ACTIONBAR_MICROBLOG_ADD = 36;
	public static final int ICON_ACTIONBAR_PASTE = 37;
	public static final int ICON_ACTIONBAR_PICTURE_SPECIAL_EFFICIENCY = 38;
	public static final int ICON_ACTIONBAR_REFRESH = 39;
	public static final int ICON_ACTIONBAR_REPLY = 40;
	public static final int ICON_ACTIONBAR_SEARCH = 41;
	public static final int ICON_ACTIONBAR_SELECT_ALL = 42;
	public static final int ICON_ACTIONBAR_SEND = 43;
	public static final int ICON_ACTIONBAR_SETTING = 44;
	public static final int ICON_ACTIONBAR_SHARE = 45;
	public static final int ICON_ACTIONBAR_TRANSPOND = 46;

	/**
	 * Bottom-bar ids start at 0x2f = 47, one past this end, so the first two spans checked by
	 * getControlsDrawable touch without overlapping.
	 */
	public static final int ICON_ACTIONBAR_ID_END = 46;
	
	public static final int ICON_ACTIONBAR_ROUTING = 265;
	public static final int ICON_ACTIONBAR_SELECT = 276;
	public static final int ICON_ACTIONBAR_SIDEBAR = 280;
	public static final int ICON_ACTIONBAR_RECORDING = 281;
	public static final int ICON_ACTIONBAR_NO_RECORDING = 282;
	public static final int ICON_ACTIONBAR_LOCATE = 283;
	public static final int ICON_ACTIONBAR_MARK = 284;
	public static final int ICON_ACTIONBAR_NEW_FOLDER = 285;
	public static final int ICON_ACTIONBAR_SELECT_FOLDER = 286;
	
	/**
	 * 262 doubles as YL_CONTROL_EXTEND_DRAWABLE_START, so renumbering this constant moves the
	 * lower edge of the extend span that getControlsDrawable accepts.
	 */
	public static final int ICON_BOTTOMBAR_EMAIL_MARK_READ = 262;
	public static final int ICON_BOTTOMBAR_EMAIL_MARK_UNREAD = 263;

	//extended control drawables
	public static final int ACTIONBAR_LEFT_HOMEASUP_LARGE = 264;
	public static final int LIST_RIGHT_INDEXER_BACKGROUND = 266;
	public static final int ICON_CLOUD_SOFETY = 267;
	public static final int SOFETY_WATER_MARK = 268;
	public static final int ICON_ADD_CONTACTS = 269;
	public static final int CONTACT_DEFAULT_PHOTO = 270;
	public static final int CONTACT_ITEM_DELETE_ICON = 271;
	public static final int CONTACT_PHOTO_COLLET = 272;
	public static final int SEARCH_VIEW_LEFT_ARROW = 273;
	public static final int SEARCH_VIEW_POPWND_BACKGROUND = 274;
	public static final int SEARCH_VIEW_DEFAULT_ICON = 275;
	public static final int LIST_GROUP_ITEM_TEXT_BACKGROUND = 277;
	public static final int ACTIONBAR_ADORNMENT_LEFT = 278;
	public static final int ACTIONBAR_ADORNMENT_RIGHT = 279;
	
	public static final int ICON_ACTIONBAR_CLOUD_REPORT = 291;
	public static final int ICON_ACTIONBAR_CONTACT_LIST = 292;
	public static final int ICON_ACTIONBAR_NO_DISTURB = 293;
	public static final int ICON_ACTIONBAR_ADD_ATTACHMENT = 294;
	public static final int ICON_ACTIONBAR_CLEAN = 295;
	public static final int ICON_ACTIONBAR_ADD_BLACKLIST = 296;
	
	public static final int ICON_BOTTOMBAR_ADD_BLACKLIST = 297;
	public static final int ICON_BOTTOMBAR_INTO_SAFETY_BOX = 298;
	/**
	 * 299 doubles as YL_CONTROL_EXTEND_DRAWABLE_END; a new extend id above it fails the span check
	 * unless this value moves too. The ids in this file use each of the 38 values 262..299 exactly
	 * once.
	 */
	public static final int ICON_BOTTOMBAR_OUT_SAFETY_BOX = 299;
	
	//define all icons of BottomBar in this project
	public static final int ICON_BOTTOMBAR_ID_START = 0x2f;
	/**
	 * Bottom-bar ids fill 0x2f..0x61 (47..97) without a gap, giving NUMBER_OF_BOTTOMBAR_ICON = 97
	 * - 47 + 1 = 51.
	 */
	public static final int ICON_BOTTOMBAR_ADD = 0x2f;
	public static final int ICON_BOTTOMBAR_BACKUP_BACKUP = 0x30;
	public static final int ICON_BOTTOMBAR_BACKUP_CLOUD_RECOVERY = 0x31;
	public static final int ICON_BOTTOMBAR_BACKUP_RECOVERY = 0x32;
	public static final int ICON_BOTTOMBAR_BACKUP_REFRESH = 0x33;
	public static final int ICON_BOTTOMBAR_BACKUP_SETUP = 0x34;
	public static final int ICON_BOTTOMBAR_CALENDAR_DETAIL = 0x35;
	public static final int ICON_BOTTOMBAR_CALENDAR_REMIND_AGAIN = 0x36;
	public static final int ICON_BOTTOMBAR_CANCEL_ALL = 0x37;
	public static final int ICON_BOTTOMBAR_CANCEL = 0x38;
	public static final int ICON_BOTTOMBAR_CONFIRM = 0x39;
	public static final int ICON_BOTTOMBAR_CONTACT_BLUETOOTH = 0x3a;
	public static final int ICON_BOTTOMBAR_CONTACT_CANCEL_STORE = 0x3b;
	public static final int ICON_BOTTOMBAR_CONTACT_IMPORT = 0x3c;
	public static final int ICON_BOTTOMBAR_CONTACT_POSITION_DISH = 0x3d;
	public static final int ICON_BOTTOMBAR_CONTACT_STORE = 0x3e;
	public static final int ICON_BOTTOMBAR_COPY = 0x3f;
	public static final int ICON_BOTTOMBAR_CUT = 0x40;
	public static final int ICON_BOTTOMBAR_DELETE_ALL = 0x41;
	public static final int ICON_BOTTOMBAR_DELETE = 0x42;
	public static final int ICON_BOTTOMBAR_FILEMANAGER_PACKAGE_SHARE = 0x43;
	public static final int ICON_BOTTOMBAR_FILEMANAGER_PACKAGE = 0x44;
	public static final int ICON_BOTTOMBAR_LOCK = 0x45;
	public static final int ICON_BOTTOMBAR_MESSAGE_ALLREAD = 0x46;
	public static final int ICON_BOTTOMBAR_MESSAGE_DELETE = 0x47;
	public static final int ICON_BOTTOMBAR_MESSAGE_HIDEMAIL = 0x48;
	public static final int ICON_BOTTOMBAR_MESSAGE_MOVE = 0x49;
	public static final int ICON_BOTTOMBAR_MESSAGE_READ = 0x4a;
	public static final int ICON_BOTTOMBAR_MESSAGE_RESEND = 0x4b;
	public static final int ICON_BOTTOMBAR_MESSAGE_SEND = 0x4c;
	public static final int ICON_BOTTOMBAR_MESSAGE_SET_TO_COMMON = 0x4d;
	public static final int ICON_BOTTOMBAR_MESSAGE_SET_TO_GENERAL = 0x4e;
	public static final int ICON_BOTTOMBAR_MESSAGE_SET_TO_IMPORTANT = 0x4f;
	public static final int ICON_BOTTOMBAR_MESSAGE_SET_TO_PRIVATE = 0x50;
	public static final int ICON_BOTTOMBAR_MESSAGE_SHOWMAIL = 0x51;
	public static final int ICON_BOTTOMBAR_MORE = 0x52;
	public static final int ICON_BOTTOMBAR_PASTE = 0x53;
	public static final int ICON_BOTTOMBAR_REFRESH = 0x54;
	public static final int ICON_BOTTOMBAR_REPLY_ALL = 0x55;
	public static final int ICON_BOTTOMBAR_REPLY = 0x56;
	public static final int ICON_BOTTOMBAR_SAVE_ELECTRICITY_OPTIMIZATION = 0x57;
	public static final int ICON_BOTTOMBAR_SAVE_ELECTRICITY_RECOVER_DEFAULT = 0x58;
	public static final int ICON_BOTTOMBAR_SAVE = 0x59;
	public static final int ICON_BOTTOMBAR_SHARE = 0x5a;
	public static final int ICON_BOTTOMBAR_TRANSPOND = 0x5b;
	public static final int ICON_BOTTOMBAR_UNLOCK = 0x5c;
	public static final int ICON_BOTTOMBAR_CAMERA = 0x5d;
	public static final int ICON_BOTTOMBAR_COMMENT = 0x5e;
	public static final int ICON_BOTTOMBAR_EMAIL = 0x5f;
	public static final int ICON_BOTTOMBAR_IMAGE = 0x60;
	public static final int ICON_BOTTOMBAR_SMILIES = 0x61;
	/**
	 * 0x11F is 287, which lies outside the bottom-bar span 0x2f..0x61 even though it is listed
	 * inside it. getControlsDrawable's span check passes it only because it falls in the 262..299
	 * extend span.
	 */
	public static final int ICON_BOTTOMBAR_CLOCK = 0x11F;
	/**
	 * 0x61 = 97 is ICON_BOTTOMBAR_SMILIES, the last contiguous bottom-bar id; the control drawable
	 * span begins right after it at ACTIONBAR_BACKGROUND = 0x62 = 98.
	 */
	public static final int ICON_BOTTOMBAR_ID_END = 0x61;
	
	/**
	 * 0x120..0x122 are 288..290. Like the action-bar ids 265..286 and 291..296, they pass the
	 * drawable span check only through the 262..299 extend span.
	 */
	public static final int ICON_BOTTOMBAR_PHONE = 0x120;
	public static final int ICON_BOTTOMBAR_SMS = 0x121;
	public static final int ICON_BOTTOMBAR_SETTINGS = 0x122;
	public static final int NUMBER_OF_ACTIONBAR_ICON = ICON_ACTIONBAR_ID_END-ICON_ACTIONBAR_ID_START+1;
	public static final int NUMBER_OF_BOTTOMBAR_ICON = ICON_BOTTOMBAR_ID_END-ICON_BOTTOMBAR_ID_START+1;	 

	//define YL control icon id
	public static final int ACTIONBAR_BACKGROUND = 0x62;
	/**
	 * Control drawable ids run 0x62..0xf1 (98..241). The holes in this hex list (0x6d, 0x74..0x77,
	 * 0x79, 0x81, 0x97..0x99, 0x9b, 0xa2..0xa5 and 0xcf..0xf1) are taken by the decimal ids
	 * defined further down, e.g. CHECKBOX_ON = 109 = 0x6d.
	 */
	public static final int ACTIONBAR_DROP_ARROW_NORMAL = 0x63;
	public static final int ACTIONBAR_DROP_ARROW_PRESSED = 0x64;
	public static final int ACTIONBAR_BUTTON_FOCUSED = 0x65;
	public static final int ACTIONBAR_BUTTON_PRESSED = 0x66;
	public static final int ACTIONBAR_BUTTON_DIVIDER = 0x67;
	public static final int ACTIONBAR_MENU_BACKGROUND_PRESSED = 0x68;
	public static final int TABBAR_HORIZONTAL_DIVIDER = 0x69;
	public static final int CHECKBOX_OFF = 0x6a;
	public static final int CHECKBOX_OFF_FOCUSED = 0x6b;
	public static final int CHECKBOX_OFF_PRESSED = 0x6c;
	public static final int CHECKBOX_ON_FOCUSED = 0x6e;
	public static final int CHECKBOX_ON_PRESSED = 0x6f;
	public static final int BOTTOMBAR_BACKGROUND = 0x70;
	public static final int BOTTOMBAR_BUTTON_FOCUSED = 0x71;
	public static final int BOTTOMBAR_BUTTON_NORMAL = 0x72;
	public static final int BOTTOMBAR_BUTTON_PRESSED = 0x73;
	public static final int LIST_ITEM_DEVIDER = 0x78;
	public static final int LIST_ITEM_RIGHT_IMGAE = 0x7a;
	public static final int LIST_ITEM_CHECKBOX_BACKGROUND = 0x7b;
	public static final int LIST_ITEM_SINGLE_CHOICE_FLAG = 0x7c;
	public static final int DRAGABLE_LISTVIEW_DRAG_BUTTON_NORMAL = 0x7d;
	public static final int DELETABLE_LISTVIEW_DELETE_BUTTON = 0x7e;
	public static final int FAST_SCROLL_DEFAULT_THUMB = 0x7f;
	public static final int SEARCH_CLEAR_UP_BUTTON_NORMAL = 0x82;
	public static final int SEARCH_CLEAR_UP_BUTTON_PRESSED = 0x83;
	public static final int SEARCH_EDIT_BACKGROUND_NORMAL = 0x84;
	public static final int SEARCH_EDIT_BACKGROUND_FOCUSED = 0x85;
	public static final int SEARCH_EDIT_BACKGROUND_PRESSED = 0x86;
	public static final int SEARCH_BACKGROUND = 0x87;
	public static final int BUTTON_GROUP_CENTER_BUTTON_NORMAL = 0x88;
	public static final int BUTTON_GROUP_CENTER_BUTTON_PRESSED = 0x89;
	public static final int BUTTON_GROUP_CENTER_BUTTON_SELECTED = 0x8a;
	public static final int BUTTON_GROUP_LEFT_BUTTON_NORMAL = 0x8b;
	public static final int BUTTON_GROUP_LEFT_BUTTON_PRESSED = 0x8c;
	public static final int BUTTON_GROUP_LEFT_BUTTON_SELECTED = 0x8d;
	public static final int BUTTON_GROUP_RIGHT_BUTTON_NORMAL = 0x8e;
	public static final int BUTTON_GROUP_RIGHT_BUTTON_PRESSED = 0x8f;
	public static final int BUTTON_GROUP_RIGHT_BUTTON_SELECTED = 0x90;
	public static final int SLIDABLE_SWITCH_BACKGROUND = 0x91;
	public static final int SLIDABLE_SWITCH_ON_BUTTON = 0x92;
	public static final int SLIDABLE_SWITCH_OFF_BUTTON = 0x93;
	public static final int SWITCH_BUTTON_BACKGROUND = 0x94;
	public static final int SWITCH_BUTTON_NORMAL = 0x95;
	public static final int SWITCH_BUTTON_PRESSED = 0x96;
	public static final int DIALOG_TITLE_DEFAULT_ICON = 0x9a;
	public static final int CONTACT_CELL_INVALID_NORMAL = 0x9c;
	public static final int CONTACT_CELL_INVALID_NORMAL_WITHOUT_X = 0x9d;
	public static final int CONTACT_CELL_NORMAL = 0x9e;
	public static final int CONTACT_CELL_PRESSED = 0x9f;
	public static final int CONTACT_CELL_NORMAL_WITHOUT_X = 0xa0;
	public static final int CONTACT_CELL_PRESSED_WITHOUT_X = 0xa1;
	public static final int BUTTON_BACKGROUND_NORMAL			= 0xa6;
	public static final int BUTTON_BACKGROUND_FOCUSED		= 0xa7;
	public static final int BUTTON_BACKGROUND_PRESSED		= 0xa8;
	public static final int DROPLIST_BUTTON_ARROW_NORMAL 	= 0xa9;
	public static final int DROPLIST_BUTTON_ARROW_PRESSED= 0xaa;
	public static final int NUMBER_PICKER_DOWN_DISABLED_FOCUSED = 0xab;
	public static final int NUMBER_PICKER_DOWN_DISABLED = 0xac;
	public static final int NUMBER_PICKER_DOWN_FOCUSED = 0xad;
	public static final int NUMBER_PICKER_DOWN_NORMAL = 0xae;
	public static final int NUMBER_PICKER_DOWN_PRESSED = 0xaf;
	public static final int NUMBER_PICKER_SELECTION_DIVIDER = 0xb0;
	public static final int NUMBER_PICKER_UP_DISABLED_FOCUSED = 0xb1;
	public static final int NUMBER_PICKER_UP_DISABLED = 0xb2;
	public static final int NUMBER_PICKER_UP_FOCUSED = 0xb3;
	public static final int NUMBER_PICKER_UP_NORMAL = 0xb4;
	public static final int NUMBER_PICKER_UP_PRESSED = 0xb5;
	public static final int EDITTEXT_BACKGROUND_NORMAL = 0xb6;
	public static final int EDITTEXT_BACKGROUND_PRESSED = 0xb7;
	public static final int EDITTEXT_BACKGROUND_FOCUSED = 0xb8;
	public static final int EDITTEXT_BACKGROUND_DISABLED = 0xb9;
	public static final int EDITTEXT_BACKGROUND_DISABLED_FOCUSED = 0xba;
	public static final int CLIPBOARD_DOWN_ARROW_NORMAL = 0xbb;
	public static final int CLIPBOARD_DOWN_ARROW_PRESSED = 0xbc;
	public static final int CLIPBOARD_ITEM_BACKGROUND_DISABLED = 0xbd;
	public static final int CLIPBOARD_ITEM_BACKGROUND_NORMAL = 0xbe;
	public static final int CLIPBOARD_ITEM_BACKGROUND_PRESSED = 0xbf;
	public static final int CLIPBOARD_WINDOW_BACKGROUND = 0xc0;
	public static final int FLOAT_BUTTON_NORMAL = 0xc1;
	public static final int FLOAT_BUTTON_PRESSED = 0xc2;
	public static final int FLOAT_MENU_ITEM_BACKGROUND_NORMAL = 0xc3;
	public static final int FLOAT_MENU_ITEM_BACKGROUND_PRESSED = 0xc4;
	public static final int ARROW_CENTER_DOWN_MENU_BACKGROUND = 0xc5;
	public static final int ARROW_CENTER_UP_MENU_BACKGROUND = 0xc6;
	public static final int ARROW_LEFT_DOWN_MENU_BACKGROUND = 0xc7;
	public static final int ARROW_LEFT_UP_MENU_BACKGROUND = 0xc8;
	public static final int ARROW_RIGHT_DOWN_MENU_BACKGROUND = 0xc9;
	public static final int ARROW_RIGHT_UP_MENU_BACKGROUND = 0xca;
	public static final int HALF_ROUND_MENU_BACKGROUND = 0xcb;
	public static final int TOTAL_ROUND_MENU_BACKGROUND = 0xcc;
	public static final int MENU_LIST_ITEM_DIVIDER = 0xcd;
	public static final int MENU_ITEM_SUBMENU_FLAG = 0xce;
	/**
	 * Listed out of order: 0x80 = 128 sits numerically between FAST_SCROLL_DEFAULT_THUMB (0x7f)
	 * and SEARCH_CLEAR_UP_BUTTON_NORMAL (0x82).
	 */
	public static final int ROUNDED_LISTVIEW_BACKGROUND = 0x80;

	public static final int YL_CONTROL_DRAWABLE_ID_START = ACTIONBAR_BACKGROUND;
	/**
	 * 0xf1 = 241 equals RADIO_BUTTON_ON_PRESSED, the highest decimal control id, giving
	 * NUMBER_OF_YL_CONTROL_DRAWABLE = 241 - 98 + 1 = 144.
	 */
	public static final int YL_CONTROL_DRAWABLE_ID_END = 0xf1;

	/**
	 * Private bounds of the fifth span that getControlsDrawable accepts;
	 * NUMBER_OF_YL_CONTROL_EXTEND_DRAWABLE = 299 - 262 + 1 = 38.
	 */
	private static final int YL_CONTROL_EXTEND_DRAWABLE_START = ICON_BOTTOMBAR_EMAIL_MARK_READ;
	private static final int YL_CONTROL_EXTEND_DRAWABLE_END = ICON_BOTTOMBAR_OUT_SAFETY_BOX;
	private static final int NUMBER_OF_YL_CONTROL_EXTEND_DRAWABLE = YL_CONTROL_EXTEND_DRAWABLE_END-YL_CONTROL_EXTEND_DRAWABLE_START+1;
	public static final int NUMBER_OF_YL_CONTROL_DRAWABLE = YL_CONTROL_DRAWABLE_ID_END-YL_CONTROL_DRAWABLE_ID_START+1;	

	//define YL control style id
	public static final int SELECTOR_CHECKBOX = 0xf9;
	/**
	 * The fourteen selector ids in this group and the six defined after YL_CONTROL_SELECTOR_ID_END
	 * together use each of the 20 values 0xf2..0x105 once, matching NUMBER_OF_YL_CONTROL_SELECTOR
	 * = 261 - 242 + 1.
	 */
	public static final int SELECTOR_ALERTDIALOG_BUTTON_BACKGROUND = 0xf3;
	public static final int SELECTOR_EDIT_BACKGROUND = 0x101;
	public static final int SELECTOR_FLOAT_BUTTON_BACKGROUND = 0x102;
	public static final int SELECTOR_FLOAT_MENU_ITEM_BACKGROUND = 0x103;
	public static final int SELECTOR_SEARCH_CLEAR_BUTTON_BACKGROUND = 0xfe;
	public static final int SELECTOR_SEARCH_EDIT_BACKGROUND = 0xff;
	public static final int SELECTOR_TAB_BACKGROUND = 0x100;
	public static final int SELECTOR_LIST_ITEM_BACKGROUND = 0xfd;
	public static final int SELECTOR_COOLDROID_EDITTEXT_BACKGROUND = 0xfb;
	public static final int SELECTOR_ALERTDIALOG_TITLE_CLOSE_BUTTON_BACKGROUND = 0xfa;
	public static final int SELECTOR_BUTTON_BACKGROUND = 0xfc;
	public static final int SELECTOR_RADIO_BUTTON = 0x104;
	public static final int SELECTOR_EXPANDER_GROUP = 0x105;

	/**
	 * 0xf2 = 242 is one past YL_CONTROL_DRAWABLE_ID_END (241), so the selector span begins exactly
	 * where the control drawable span stops.
	 */
	public static final int YL_CONTROL_SELECTOR_ID_START = 0xf2;
	public static final int YL_CONTROL_SELECTOR_ID_END = 0x105;
	public static final int NUMBER_OF_YL_CONTROL_SELECTOR = YL_CONTROL_SELECTOR_ID_END-YL_CONTROL_SELECTOR_ID_START+1;
	public static final int SELECTOR_ACTIONBAR_MENU_BACKGROUND = 0xf8;
	public static final int SELECTOR_ACTIONBAR_BUTTON_BACKGROUND = 0xf2;
	public static final int SELECTOR_BOTTOMBAR_BUTTON_BACKGROUND = 0xf7;
	public static final int SELECTOR_PROGRESS_HORIZONTAL_BACKGROUND = 0xf4;
	public static final int SELECTOR_SEEKBAR_HORIZONTAL_BACKGROUND = 0xf5;
	public static final int SELECTOR_SEEKBAR_THUMB_BACKGROUND = 0xf6;

	//define all font size in this project
	public static final int BASIC_FONT_SIZE_A = R.dimen.BASIC_FONT_SIZE_A;
	public static final int BASIC_FONT_SIZE_B = R.dimen.BASIC_FONT_SIZE_B;
	public static final int BASIC_FONT_SIZE_C = R.dimen.BASIC_FONT_SIZE_C;
	public static final int BASIC_FONT_SIZE_D = R.dimen.BASIC_FONT_SIZE_D;
	public static final int BASIC_FONT_SIZE_E = R.dimen.BASIC_FONT_SIZE_E;
	public static final int BASIC_FONT_SIZE_F = R.dimen.BASIC_FONT_SIZE_F;

	public static final int BASIC_FONT_SIZE_FIXED_E = R.dimen.list_item_min_height;
	public static final int BASIC_FONT_SIZE_FIXED_D = R.dimen.list_padding;
	public static final int BASIC_FONT_SIZE_FIXED_C = R.dimen.slidingmenu_offset;
	public static final int BASIC_FONT_SIZE_FIXED_B = R.dimen.BASIC_FONT_SIZE_FIXED_E;
	public static final int BASIC_FONT_SIZE_FIXED_A = R.dimen.BASIC_FONT_SIZE_FIXED_B;
	public static final int BASIC_FONT_SIZE_FIXED_F = R.dimen.shadow_width;
	/**
	 * Unlike the drawable ids, these are generated R.dimen ids. The size helpers accept any
	 * integer lying numerically between BASIC_FONT_SIZE_A and BASIC_FONT_SIZE_FIXED_F, so which
	 * ids pass depends on the values the resource build assigns, not on this list.
	 */
	public static final int FONT_SIZE_ID_START = BASIC_FONT_SIZE_A;
	public static final int FONT_SIZE_ID_END = BASIC_FONT_SIZE_FIXED_F;

	//define all font color in this project
	public static final int BASIC_FONT_COLOR_A = R.color.font_color_A;
	public static final int BASIC_FONT_COLOR_B = R.color.font_color_B;
	public static final int BASIC_FONT_COLOR_C = R.color.font_color_D;
	public static final int BASIC_FONT_COLOR_D = R.color.font_color_E;
	public static final int BASIC_FONT_COLOR_E = R.color.font_color_F;
	public static final int BASIC_FONT_COLOR_F = R.color.font_color_H;
	public static final int BASIC_FONT_COLOR_G = R.color.font_color_M;
	public static final int BASIC_FONT_COLOR_H = R.color.button_default_text_color;
	public static final int BASIC_FONT_COLOR_I = R.color.button_disabled_text_color;
	public static final int BASIC_FONT_COLOR_J = R.color.dialog_divider_color;
	public static final int BASIC_FONT_COLOR_K = R.color.dialog_button_color;
	public static final int BASIC_FONT_COLOR_L = R.color.dialog_button_default_text_color;
	public static final int BASIC_FONT_COLOR_M = R.color.dialog_button_disabled_text_color;
	public static final int BASIC_FONT_COLOR_N = R.color.dialog_button_pressed_text_color;
	public static final int BASIC_FONT_COLOR_O = R.color.remote_connect_text;
	public static final int BASIC_FONT_COLOR_P = R.color.remote_disconnect_text;
	public static final int BASIC_FONT_COLOR_Q = R.color.layout_border_color;
	public static final int BASIC_FONT_COLOR_R = R.color.transparent;
	public static final int BASIC_FONT_COLOR_S = R.color.ab_tabbar_text_color_normal;
	public static final int BASIC_FONT_COLOR_T = R.color.ab_tabbar_text_color_selected;
	public static final int BASIC_FONT_COLOR_U = R.color.bottombar_title_text_color;
	public static final int BASIC_FONT_COLOR_V = R.color.alert_dialog_title_default_color;
	public static final int BASIC_FONT_COLOR_W = R.color.listview_background_color;
	
	/**
	 * The color helpers test against BASIC_FONT_COLOR_A and BASIC_FONT_COLOR_W directly. Because
	 * they compare generated R ids numerically, any resource id lying between those two passes,
	 * whether or not a constant here names it.
	 */
	public static final int FONT_COLOR_ID_START = BASIC_FONT_COLOR_A;
	public static final int FONT_COLOR_ID_END = BASIC_FONT_COLOR_W;

	//define the number of font color in this project
	public static final int NUMBER_OF_FONT_COLOR_DEFINE = FONT_COLOR_ID_END-FONT_COLOR_ID_START+1;//23

	/**
	 * Shares its R id with BASIC_FONT_COLOR_W, the upper bound of the color range test. The next
	 * constant shares its id with BASIC_FONT_COLOR_V.
	 */
	public static final int COLOR_LIST_VIEW_BACKGROUND = R.color.listview_background_color;
	public static final int COLOR_ALERT_DIALOG_TITLE_TEXT = R.color.alert_dialog_title_default_color;

	
	//define the number of font size in this project
	public static final int NUMBER_OF_FONT_SIZE_DEFINE = FONT_SIZE_ID_END-FONT_SIZE_ID_START+1;//12

	public static final int FONT_SIZE_ACTIONBAR_MENU_ITEM = BASIC_FONT_SIZE_F;

	//more YL control drawable ids
	public static final int CHECKBOX_ON = 109;
	public static final int LIST_ITEM_BACKGROUND_PRESSED = 117;
	public static final int LIST_ITEM_BACKGROUND_LONG_PRESSED = 118;
	public static final int LIST_ITEM_BACKGROUND_NORMAL = 119;
	public static final int LIST_GROUP_ITEM_BACKGROUND = 121;
	public static final int COOLDROID_EDITTEXT_INPUTVIEW_BACKGROUND = 116;
	/**
	 * 207..241 continue the control span past MENU_ITEM_SUBMENU_FLAG = 0xce = 206 and end exactly
	 * at YL_CONTROL_DRAWABLE_ID_END = 241.
	 */
	public static final int PROGRESSBAR_BACKGROUND = 207;
	public static final int PROGRESSBAR_CLOSE_BUTTON_NORMAL = 208;
	public static final int PROGRESSBAR_CLOSE_BUTTON_PRESSED = 209;	
	public static final int PROGRESS_BACKGROUND = 210;
	public static final int PROGRESS_PRIMARY_BACKGROUND = 211;
	public static final int PROGRESS_SECONDARY_BACKGROUND = 212;
	public static final int SEARCH_CLEAR_UP_BUTTON_FOCUSED = 129;
	public static final int DIALOG_TITLE_CLOSE_BUTTON_NORMAL = 151;
	public static final int DIALOG_TITLE_CLOSE_BUTTON_PRESSED = 152;
	public static final int DIALOG_TITLE_CLOSE_BUTTON_FOCUSED = 153;
	public static final int DIALOG_LIST_DEFAULT_DIVIDER = 155;
	
	public static final int POPUP_EDIT_DOWN_ARROW_NORMAL = 162;
	public static final int POPUP_EDIT_DOWN_ARROW_PRESSED = 163;
	public static final int POPUP_EDIT_UP_ARROW_NORMAL = 164;
	public static final int POPUP_EDIT_UP_ARROW_PRESSED = 165;
	
	public static final int SEEKBAR_THUMB_NORMAL = 213;
	public static final int SEEKBAR_THUMB_PRESSED = 214;
	public static final int SEEKBAR_THUMB_FOCUSED = 215;

	/**
	 * Listed out of numeric order: the tab ids occupy 216..220, with the divider lowest and the
	 * selected state highest.
	 */
	public static final int TABBAR_TAB_NORMAL = 218;
	public static final int TABBAR_TAB_SELECTED = 220;
	public static final int TABBAR_TAB_FOCUSED = 217;
	public static final int TABBAR_TAB_PRESSED = 219;
	public static final int TABBAR_TAB_DIVIDER = 216;

	// resource for tab of alert dialog
	public static final int TABDIALOG_LEFT_TAB_BACKGROUND_NORMAL = 221;
	public static final int TABDIALOG_LEFT_TAB_BACKGROUND_SELECTED = 223;
	public static final int TABDIALOG_LEFT_TAB_BACKGROUND_PRESSED = 222;
	public static final int TABDIALOG_MIDDLE_TAB_BACKGROUND_NORMAL = 224;
	public static final int TABDIALOG_MIDDLE_TAB_BACKGROUND_PRESSED = 225;
	public static final int TABDIALOG_MIDDLE_TAB_BACKGROUND_SELECTED = 226;
	public static final int TABDIALOG_RIGHT_TAB_BACKGROUND_NORMAL = 227;
	public static final int TABDIALOG_RIGHT_TAB_BACKGROUND_PRESSED = 228;
	public static final int TABDIALOG_RIGHT_TAB_BACKGROUND_SELECTED = 229;

	// expandable list group indicators
	public static final int EXPANDABLE_GROUP_COLLAPSE_NORMAL = 230;
	public static final int EXPANDABLE_GROUP_COLLAPSE_FOCUSED = 231;
	public static final int EXPANDABLE_GROUP_COLLAPSE_PRESSED = 232;
	public static final int EXPANDABLE_GROUP_EXPAND_NORMAL = 233;
	public static final int EXPANDABLE_GROUP_EXPAND_FOCUSED = 234;
	public static final int EXPANDABLE_GROUP_EXPAND_PRESSED = 235;
	
	public static final int RADIO_BUTTON_OFF = 236;
	public static final int RADIO_BUTTON_OFF_FOCUSED = 237;
	public static final int RADIO_BUTTON_OFF_PRESSED = 238;
	public static final int RADIO_BUTTON_ON = 239;
	public static final int RADIO_BUTTON_ON_FOCUSED = 240;
	public static final int RADIO_BUTTON_ON_PRESSED = 241;

	/**
	 * Private constructor: no instance can be made outside the class, so every member is reached
	 * statically.
	 */
	private ResourceUtils() {}
	
	//get a control drawable by its index in INDEX_TO_RESID
	public static Drawable getControlsDrawable(Context context,int index) {
		// Uses the id directly as an index into INDEX_TO_RESID and passes that entry to
		// Resources.getDrawable. A null Context gives null, and a rejected id throws
		// RuntimeException instead of returning null. INDEX_TO_RESID holds 46 entries, so the
		// length test admits only 0..45. ICON_ACTIONBAR_SHARE = 45 reaches the last entry, while
		// ICON_ACTIONBAR_TRANSPOND = 46 passes the span test, fails the length test and throws.
		Drawable drawable = null;
		if(context == null) {
			return null;
		} else {
			// && binds tighter than ||, so each pair is one closed span: 0..46, 47..97, 98..241,
			// 242..261 and 262..299. Each span begins one past the end of the previous one, so
			// together they accept exactly 0..299. Only the indexes that INDEX_TO_RESID holds have
			// a drawable; any other index throws.
			if((index >= ICON_ACTIONBAR_ID_START && index <= ICON_ACTIONBAR_ID_END
					|| index >= ICON_BOTTOMBAR_ID_START && index <= ICON_BOTTOMBAR_ID_END
					|| index >= YL_CONTROL_DRAWABLE_ID_START && index <= YL_CONTROL_DRAWABLE_ID_END
					|| index >= YL_CONTROL_SELECTOR_ID_START && index <= YL_CONTROL_SELECTOR_ID_END
					|| index >= YL_CONTROL_EXTEND_DRAWABLE_START && index <= YL_CONTROL_EXTEND_DRAWABLE_END)
					&& index < INDEX_TO_RESID.length) {
				// The table is positional, so inserting or removing an entry changes the drawable
				// returned for every later index. Resources.getDrawable throws
				// Resources.NotFoundException if the stored id cannot be resolved.
				drawable = context.getResources().getDrawable(INDEX_TO_RESID[index]);				
			} else {
				String msg = "ResourceUtils.getControlsDrawable() need a valid drawableId defined in ResourceUtils.java!";
				throw new RuntimeException(msg);
			}
		}		
	    return drawable;
	}
	
	//resid map to icons in this project 
	private static final int[] INDEX_TO_RESID = { 
		R.drawable.check_update,
		R.drawable.btn_check_off,
		R.drawable.btn_check_off_focused,
		R.drawable.btn_check_off_pressed,
		R.drawable.btn_check_on,
		R.drawable.btn_check_on_focused,
		R.drawable.btn_check_on_pressed,		
		R.drawable.list_selector_background_press,
		R.drawable.list_selector_background_longpress,
		R.drawable.list_selector_background_normal,		
		R.drawable.common_background_list_group_angle,
		R.drawable.common_background_search_btn_clear_focus,
		R.drawable.common_dialogtitle_back_button_normal,
		R.drawable.common_dialogtitle_back_button_pressed,
		R.drawable.common_dialogtitle_back_button_selected,
		R.drawable.divider_horizontal_bright,
		//popup edit
		R.drawable.pop_item_arrow_down_normal_background,
		R.drawable.pop_item_arrow_down_pressed_background,
		R.drawable.pop_item_arrow_up_normal_background,
		R.drawable.pop_item_arrow_up_pressed_background,
		R.drawable.yl_menu_center_down_bg,
		R.drawable.yl_menu_center_up_bg,
		R.drawable.yl_menu_left_down_bg,
		R.drawable.yl_menu_left_up_bg,
		R.drawable.yl_menu_right_down_bg,
		R.drawable.yl_menu_right_up_bg,
		R.drawable.yl_menu_total_bg,
		R.drawable.yl_menu_item_divider,
		R.drawable.yl_menu_more,
		R.drawable.yl_tab_divider,
		R.drawable.yl_tab_focused,
		R.drawable.yl_tab_normal,
		R.drawable.yl_tab_pressed,
		R.drawable.yl_tab_selected,		
		R.drawable.yl_radio_button_off,
		R.drawable.yl_radio_button_off_focused,
		R.drawable.yl_radio_button_off_pressed,
		R.drawable.yl_radio_button_on,
		R.drawable.yl_radio_button_on_focused,
		R.drawable.yl_radio_button_on_pressed,		
		R.drawable.alertdialog_button_background_selector,
		R.drawable.common_checkbox,
		R.drawable.common_dialogtitle_back_button_selector,
		R.drawable.common_tabbar,
		R.drawable.common_radio_button,
		R.drawable.common_background_list_group_bg
	};
	
	//Get a color state list for a control(listview...) in this project
	public static ColorStateList getControlsFontColorStateList(Context context,int colorId) {
		// Returns null both for a null Context and for an id outside
		// BASIC_FONT_COLOR_A..BASIC_FONT_COLOR_W, so callers cannot tell those cases apart. For an
		// id naming a plain color rather than a selector, Resources.getColorStateList yields a
		// list holding that one color for every state.
		ColorStateList colorStateList = null;
		if(context == null) {
			return null;
		} else {
			if(colorId < BASIC_FONT_COLOR_A || colorId > BASIC_FONT_COLOR_W) {
				return null;
			} else {
				colorStateList = context.getResources().getColorStateList(colorId);
			}
		}
		return colorStateList;
	}
	
	//get the color value of a font color id
	public static int getControlsFontColorValue(Context context,int colorId) {
		// Returns the resolved ARGB int. The failure value 0 equals fully transparent black
		// (0x00000000), so a color resource whose value is 0 reads the same as a rejected call.
		int ret = 0;
		if(context == null) {
			return 0;
		} else {
			if(colorId < BASIC_FONT_COLOR_A || colorId > BASIC_FONT_COLOR_W) {
				return 0;
			} else {
				ret = context.getResources().getColor(colorId);
			}
		}
		return ret;
	}
	
	//set a textview's font color by an id
	public static boolean setTextColor(Context context,TextView textview,int colorId) {
		// Applies one color, not a state list: for a selector resource, getColor collapses it to
		// its default color, so pressed or disabled variants do not reach the TextView. Returns
		// true only after setTextColor has run.
		if(context == null || textview == null) {
			return false;
		} else {
			if(colorId < BASIC_FONT_COLOR_A || colorId > BASIC_FONT_COLOR_W) {
				return false;
			} else {
				int color  = context.getResources().getColor(colorId);
				textview.setTextColor(color);
			}
		}		
		return true;
	}
	
	//Get a font size for a control(listview...) in this project
	public static float getControlsFontSize(Context context,int fontSizeId) {
		// Resources.getDimension converts the stored value to pixels for the current display, e.g.
		// a 16sp dimension at scaledDensity 2.0 gives 32.0. Passing that float to
		// TextView.setTextSize(float) would treat it as sp and scale it a second time; setTextSize
		// below keeps the unit instead. A null Context or an out-of-range id gives 0.
		float fontSize = 0;
		if(context == null) {
			return 0;
		} else {
			if(fontSizeId < BASIC_FONT_SIZE_A || fontSizeId > BASIC_FONT_SIZE_FIXED_F) {
				return 0;
			} else {
				fontSize = context.getResources().getDimension(fontSizeId);
			}
		}		
		return fontSize;
	}
	
	/**
	 * Applies a dimension resource with its own unit rather than as pixels, so the TextView scales
	 * it once. getValue with resolveRefs true follows resource references down to the dimension
	 * itself, and the method returns false without touching the view for a null argument or an
	 * out-of-range id.
	 */
	public static boolean setTextSize(Context context,TextView textview,int fontSizeId) {
		float fontSize = 0.0f;
		int data = 0;
		int type = 0;
		if(context == null || textview == null) {
			return false;
		} else {
			if(fontSizeId < BASIC_FONT_SIZE_A || fontSizeId > BASIC_FONT_SIZE_FIXED_F) {
				return false;
			} else {
				TypedValue value = new TypedValue();
				context.getResources().getValue(fontSizeId, value, true);
				// COMPLEX_UNIT_SHIFT is 0, so both shifts leave value.data unchanged; masking with
				// COMPLEX_UNIT_MASK keeps the low four bits, the unit. For an 18sp dimension, type
				// becomes COMPLEX_UNIT_SP (2) and complexToFloat gives 18.0, so the call is
				// setTextSize(2, 18).
				data = value.data>>TypedValue.COMPLEX_UNIT_SHIFT;
				type = (data>>TypedValue.COMPLEX_UNIT_SHIFT)&TypedValue.COMPLEX_UNIT_MASK;
				fontSize = TypedValue.complexToFloat(value.data);
				// The cast to int drops any fraction: a 14.5sp dimension is applied as 14sp.
				textview.setTextSize(type,(int)fontSize);
			}
		}		
		return true;
	}

	/**
	 * Package-private lookup for any drawable id that turns a missing resource into null instead
	 * of Resources.NotFoundException. Other exceptions still propagate, including the
	 * NullPointerException from a null ctx.
	 */
	static Drawable getDrawableById(Context ctx, int resId) {
		Drawable ret;
		try {
			ret = ctx.getResources().getDrawable(resId);
		} catch (Resources.NotFoundException e) {
			ret = null;
		}
		
		return ret;
	}
	
	/**
	 * Unlike getDrawableById, nothing is caught here: a missing id throws
	 * Resources.NotFoundException and a null ctx throws NullPointerException. No range check
	 * applies, so any color or selector resource id is accepted.
	 */
	public static ColorStateList getColorStateListById(Context ctx, int resId) {
		return ctx.getResources().getColorStateList(resId);
	}
	
	/**
	 * Takes the resource id first and the Context second, the reverse of the other helpers. A
	 * missing resource, or one that is not an integer, throws Resources.NotFoundException.
	 */
	public static int getInt(int resid,Context context) {
		return context.getResources().getInteger(resid);
	}
	
	//scaled density of the default display, cached after the first call
	public static float getScaledDensity(Context context) {
	    // The Context is read only while the cache is empty and is ignored afterwards, so a later
	    // change of font scale is not seen. The check and the store are unsynchronized: concurrent
	    // first calls may each measure, and the last write stays. scaledDensity is density times
	    // the user's font scale, e.g. 2.0 * 1.15 = 2.3.
	    if (scaledDensity == null) {
	      WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	      DisplayMetrics metrics = new DisplayMetrics();
	      Display display = wm.getDefaultDisplay();
	      display.getMetrics(metrics);
	      scaledDensity = metrics.scaledDensity;
	    }
	    // Unboxing cannot meet null here, because the branch above fills the cache whenever it is
	    // empty.
	    return scaledDensity.floatValue();
	}

	/**
	 * First string written into every theme-property request Parcel, ahead of the property key.
	 */
	private static final String CP_COMM_PACKAGE_NAME = "com.zenlalio.android";

	/**
	 * ctx is not used. A null answer from getThemeProperty falls to
	 * THEME_RESOURCE_STYLE_COMPATIBLE because equalsIgnoreCase(null) is false, and so does any
	 * other text. "RIGO" or "Rigo" count as the rigo style.
	 */
	public static int getThemeResourceStyle(Context ctx) 
	{
		final String theme_resource_style = getThemeProperty("theme_resource_style", "string");
		if ("rigo".equalsIgnoreCase(theme_resource_style)) {
			return THEME_RESOURCE_STYLE_RIGO;
		} else {
			return THEME_RESOURCE_STYLE_COMPATIBLE;
		}
	}

	/**
	 * Asks a binder service, looked up by name, for one string value. The request carries
	 * CP_COMM_PACKAGE_NAME followed by the key property_id + "-" + property_type, e.g.
	 * "theme_resource_style-string" from getThemeResourceStyle. The reply is read as a single
	 * string. Returns null when the service is not registered or the call throws RemoteException;
	 * other runtime exceptions propagate.
	 */
	public static String getThemeProperty(String property_id,
			String property_type) {
		final String ret;

		// Both Parcels come from the shared pool and must go back once each; the finally block
		// recycles them on every exit, including the return inside the catch.
		final Parcel post = Parcel.obtain();
		final Parcel result = Parcel.obtain();

		try {
			post.writeString(CP_COMM_PACKAGE_NAME);
			post.writeString(property_id + "-" + property_type);

			// ServiceManager.getService returns null when nothing is registered under that name;
			// this is treated as having no property value rather than as an error.
			IBinder binder = ServiceManager.getService("uitechnoService");
			if (binder == null) {
				ret = null;
			} else {
				// flags 0 makes this a two-way call that blocks until the service replies, so the
				// result Parcel is filled before readString runs. The code 257 is passed through
				// unchanged.
				binder.transact(257, post, result, 0);

				// The reply is read from its start, so this takes whatever string the service
				// wrote first.
				ret = result.readString();
			}
		} catch (RemoteException rex) {
			rex.printStackTrace();
			return null;
		} finally {
			post.recycle();
			result.recycle();
		}

		return ret;
	}	
	/**
	 * Reads a constant from the platform internal R classes by reflection. className picks the
	 * nested class and field picks its static field, e.g. ("id", "title") loads
	 * com.android.internal.R$id and reads title. get(clazz) ignores its argument for a static
	 * field, and the value is turned into text and parsed back into an int. Any failure prints the
	 * stack trace and returns 0, which is never a valid resource id. Failures include a missing
	 * class or field, an access error, or an int[] field whose text is not a number.
	 */
	public static int getAndroidInternalResId(String className, String field) {
		int ret;

		try {
			Class<?> clazz = Class.forName("com.android.internal." + "R$"
					+ className);
			ret = Integer.parseInt(clazz.getField(field).get(clazz).toString());
		} catch (Exception e) {
			e.printStackTrace();
			ret = 0;
		}

		return ret;
	}
}
