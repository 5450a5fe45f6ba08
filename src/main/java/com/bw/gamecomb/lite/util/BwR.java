/*
 * Holder of Android resource ids grouped in nested classes named after resource types. The fields
 * are not final so that BwRHelper can overwrite each one by reflection, looking the field name up
 * under the nested class's simple name in the host app's resources; the literals stand only until
 * that runs. Some fields share one literal, so before initialization they cannot be told apart.
 */
package com.bw.gamecomb.lite.util;

public class BwR {
	/** attr **/
	public static class attr {

	}

	/** drawable **/
	public static class drawable {
		public static int download_dialog_cancel = 0x7f020000;

		public static int download_dialog_ok = 0x7f020001;

		public static int ic_launcher = 0x7f020002;
		
		public static int pay_fail = 0x7f020004;
		
		public static int pay_ok = 0x7f020005;
		
		
		/*loading*/
		public static int bw_loadingbee1 = 0x7f020000;
		
		public static int bw_loadingbee2 = 0x7f020001;
		
		public static int bw_loadingbee3 = 0x7f020002;
		
		public static int bw_loadingbee4 = 0x7f020003;
		
		/*pay*/
		public static int bw_alipay = 0x7f020000;
		
		public static int bw_close = 0x7f020001;
		
		public static int bw_corner_bg = 0x7f020002;
	}

	/** String **/
	public static class string {
		public static int app_name = 0x7f040000;
	}

	/** layout **/
	public static class layout {
		public static int bw_toastshow = 0x7f030000;

		public static int dialog_choose_item = 0x7f030001;
		
		/**
		 * Shares its literal with bw_toastshow until BwRHelper resolves both by name.
		 */
		public static int bw_loadinginfo = 0x7f030000;
		
		public static int bw_pluginspaychoise = 0x7f030003;
	}

	/** id **/
	public static class id {

		/**
		 * toast layout id
		 */
		public static int bw_logintoastlayout = 0x7f060000;

		/**
		 * linear layout for show toast.
		 */
		public static int bw_loginlinearlayout = 0x7f060001;

		/**
		 * toast text.
		 */
		public static int bw_logintoasttext = 0x7f060002;
		
		public static int btn_ok = 0x7f060004;
		
		public static int btn_cancel = 0x7f060003;
		
		public static int pay_image = 0x7f060002;
		
		
		/*loading*/
		public static int bw_loadinglayout = 0x7f040000;
		
		public static int bw_loadingimage = 0x7f040001;
		
		public static int bw_loadingmsg = 0x7f040002;
		
		public static int bw_alipay = 0x7f08000b;
        
        public static int bw_wxpay = 0x7f08000a;
        
        public static int bw_paychoiseinfo = 0x7f080009;
        
        public static int bw_close = 0x7f080008;
	}

	/** style **/
	public static class style {
		public static int AppBaseTheme = 0x7f050000;

		public static int AppTheme = 0x7f050001;
		
		/**
		 * Because the enclosing class is named style, BwRHelper looks "dialog" up as a style
		 * resource, not as an id.
		 */
		public static int dialog = 0x7f060000;
	}
}
