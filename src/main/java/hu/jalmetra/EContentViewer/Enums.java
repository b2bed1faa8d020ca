/*
 * Groups the app's numeric codes and two enums in nested holder classes. Most groups are classes
 * of int constants rather than enums, so their values travel as plain ints and nothing checks
 * their range. PageType and PagePartName are real enums. The groups are independent, and the same
 * number can mean different things in different groups.
 */
package hu.jalmetra.EContentViewer;

public class Enums {

	/**
	 * UNDEFINED is -1, below every real list type, which run from 0 to 6.
	 */
	public static final class EventListType {
		public final static int UNDEFINED = - 1;
		public final static int ALL_EVENT = 0;
		public final static int MY_EVENT = 1;
		public final static int DAY_EVENT = 2;
		public final static int CONTENT_EVENT = 3;
		public final static int EVENT_CONTENT = 4;
		public final static int EVENT_CONTENT_ORIGIN = 5;
		public final static int PROJECT_EVENTS = 6;
	}
	
	/**
	 * ordinal() follows declaration order, so inserting a constant before others shifts their
	 * ordinals, while appending at the end keeps them.
	 */
	public enum PageType {
		ptProject,
		ptContent,
		ptSchematicMapItem,
		ptFavourite,
		ptProjectList,
		ptSearch,
		ptLastSeen,
	}
	
	public enum PagePartName {
		ptnTitle,
		ptnScript,
		ptnScriptInclude,
		ptnDeviceReadyScript,
		ptnOrientationScript,
		ptnWindowResizeScript,
		ptnStyle,
		ptnStyleSheet,
		ptnBody,
		ptnInitialScale,
		ptnMaxScale,
		ptnScaleEnabled,
		ptnTargetDensity,
		ptnCssResizeScript,
		ptnBodyLoadScript
	}
	  
	/**
	 * DD_DEFAULT is 0, the value an unset int field already holds.
	 */
	public static final class DeviceDensity{
		public static final int DD_DEFAULT = 0;
		public static final int DD_LOW = 1;
		public static final int DD_MEDIUM = 2;
		public static final int DD_HIGH = 3;
		public static final int DD_CUSTOM = 4;
	}
	
	public static final class ConnectionType{
		public static final int NONE = 0;
		public static final int WIFI = 1;
		public static final int MOBILE = 2;
	}
	
	public static final class ScreenSize{
		public static final int SIZE_UNKNOWN = 0;
		public static final int SIZE_SMALL = 1;
		public static final int SIZE_NORMAL = 2;
		public static final int SIZE_LARGE = 3;
	}
	
	/**
	 * Numbering skips 16 and 17, so TYPE_MEDIA_LIST_PAGE is 18. Here 12 is TYPE_EVENT_LIST, while
	 * ContentType uses 12 for CT_EVENTLISTITEM, so codes from the two groups can't be mixed.
	 */
	public static final class Types{
		public static final int TYPE_STARTPAGE = 0;
		public static final int TYPE_CONTENT = 1;
		public static final int TYPE_LIST = 2;
		public static final int TYPE_LIST_ITEM = 3;
		public static final int TYPE_HELP = 4;
		public static final int TYPE_MAP = 5;
		public static final int TYPE_PAGE_GROUP = 6;
		public static final int TYPE_PAGE_GROUP_ITEM = 7;
		public static final int TYPE_HOTSPOTS = 8;
		public static final int TYPE_CALENDAR_PAGE = 9;
		public static final int TYPE_EVENT_PAGE = 10;
		public static final int TYPE_MY_EVENT_PAGE = 11;
		public static final int TYPE_EVENT_LIST  = 12;
		public static final int TYPE_MY_EVENT_LIST  = 13;
		public static final int TYPE_EVENT_LIST_ITEM  = 14;
		public static final int TYPE_MY_EVENT_LIST_ITEM  = 15;
		public static final int TYPE_MEDIA_LIST_PAGE = 18;
	}
	
	/**
	 * Both database groups use 0 for the undefined or none state, which is also the default of an
	 * int field.
	 */
	public static final class DatabaseMode{
		public static final int MODE_UNDEFINED = 0;
		public static final int MODE_DB = 1;
		public static final int MODE_BACKUP = 2;
	}
	
	public static final class DatabaseFileType{
		public static final int DB_NONE = 0;
		public static final int DB_ZIPPED = 1;
		public static final int DB_EMPTY = 2;
	}
	
	/**
	 * Values are declared out of numeric order and leave gaps at 7, 13 to 17, 19, 21 and 25. All
	 * listed values are distinct, so a new code must avoid every existing number; for example, 33
	 * and 34 are declared after 35 to 38.
	 */
	public static final class ContentType {
		public static final int CT_CONTENT = 1;
		public static final int CT_LIST = 2;
		public static final int CT_LISTITEM = 3;
		public static final int CT_HELP = 4;
		public static final int CT_SCHEMATICMAP = 5;
		public static final int CT_GROUP = 6;
		public static final int CT_HOTSPOT = 8;
		public static final int CT_CALENDAR = 9;
		public static final int CT_EVENT = 10;
		public static final int CT_EVENTLIST = 11;
		public static final int CT_EVENTLISTITEM = 12;
		public static final int CT_MEDIALIST = 18;
		public static final int CT_PAGE_SALESOUTLET_LIST = 35;
        public static final int CT_PAGE_SALESOUTLET_LIST_ITEM = 36;
        public static final int CT_PAGE_DISCOUNTPACKAGE_LIST = 37;
        public static final int CT_PAGE_DISCOUNTPACKAGE_LIST_ITEM = 38;
        public static final int CT_PAGE_CARDTYPE_LIST = 33;
        public static final int CT_PAGE_CARDTYPE_LIST_ITEM = 34;

		public static final int CT_RSS = 20;
		
        public static final int CT_PROVIDER = 30;
        public static final int CT_PROVIDER_LIST = 31;
        public static final int CT_PROVIDER_LIST_ITEM = 32;

		public static final int CT_SIGHT = 27;
		public static final int CT_SIGHT_LIST = 28;
		public static final int CT_SIGHT_LIST_ITEM = 29;

		public static final int CT_POPUP = 26;
        public static final int CT_WALKPAGE = 24;
		
		
		public static final int CT_DYNAMICLIST = 22;
		public static final int CT_DYNAMICLISTITEM = 23;
	}
	/**
	 * RESPONSE_EMPTY 0 and RESPONSE_OK 1 are the non-error codes; errors occupy the block 1001 to
	 * 1010.
	 */
	public static final class ResponseCode{
		public static final int RESPONSE_EMPTY = 0;
		public static final int RESPONSE_OK = 1;
		public static final int ERROR_REQUEST_INVALID = 1001;
		public static final int ERROR_USER_INVALID = 1002;
		public static final int ERROR_PASSWORD_INVALID = 1003;
		public static final int ERROR_PLATFORM_INVALID = 1004;
		public static final int ERROR_APPLICATION_INVALID = 1005;
		public static final int ERROR_FRAMEWORK_INVALID = 1006;
		public static final int ERROR_ACTION_INVALID = 1007;
		public static final int ERROR_XML_INVALID = 1008;
		public static final int ERROR_PROJECT_INVALID = 1009;
		public static final int ERROR_INTERNAL = 1010;
	}
	/**
	 * MEDIA_UNDEFINED is 0, which matches the default of an unset int field.
	 */
	public static final class MediaState
	{
		public static final int MEDIA_UNDEFINED = 0;
		public static final int MEDIA_STOPPED = 1;
		public static final int MEDIA_PLAYING = 2;
		public static final int MEDIA_PAUSED = 3;
	} 
}
