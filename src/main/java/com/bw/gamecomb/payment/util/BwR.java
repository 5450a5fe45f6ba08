/*
 * Groups int constants in nested classes named after Android resource kinds (id, string, drawable,
 * layout, style, attr), in the shape of a generated R class, so callers refer to each value by
 * field name. The fields are public static and not final; id, string and drawable set theirs in
 * static blocks that run when each nested class is first used, while layout and style use field
 * initializers.
 */
package com.bw.gamecomb.payment.util;

public class BwR {
	public static class id
	{
		public static int btn_cancel;
		public static int btn_ok;
		public static int bw_logintoastlayout;
		public static int bw_logintoasttext;
		public static int bw_loginlinearlayout;
		public static int pay_image;
		public static int bw_loadingimage;
		public static int bw_loadinglayout;
		public static int bw_loadingmsg;
		
		static
		{
			btn_cancel=0x7f060003;
			btn_ok=0x7f060004;
			bw_logintoastlayout=0x7f060000;
			bw_logintoasttext=0x7f060002;
			bw_loginlinearlayout=0x7f060001;
			pay_image=0x7f060002;
			bw_loadingimage=0x7f040001;
			bw_loadinglayout=0x7f040000;
			bw_loadingmsg=0x7f040002;
		}
	}

	public static class string
	{
		public static int app_name;

		static
		{
			app_name=0x7f040000;
		}
	}
	public static class drawable
	{
		public static int download_dialog_cancel;
		public static int download_dialog_ok;
		public static int ic_launcher;
		public static int pay_fail;
		public static int pay_ok;
		static
		{
			download_dialog_cancel=0x7f020000;
			download_dialog_ok=0x7f020001;
			ic_launcher=0x7f020002;
			pay_fail=0x7f020004;
			pay_ok=0x7f020005;
		}

	}
	public static class layout
	{
		public static int bw_toastshow = 0x7f030000;
		public static int dialog_choose_item = 0x7f030001;
		public static int bw_loadinginfo = 0x7f030000;
	}
	public static class attr {}

	public static class style {
		public static int dialog = 0x7f060000;
		public static int AppBaseTheme = 0x7f050000;
		public static int AppTheme = 0x7f050001;
	}

}
