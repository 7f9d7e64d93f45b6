/*
 * Shared view ids, colors and dip sizes for the frame's views.
 */
package k1.frame.utils;

import android.graphics.Color;

public class Res {

	/**
	 * Ids come from incrementing this counter, starting at 987654322; each nested class takes its
	 * ids when it is first initialized, so exact values depend on which class the runtime touches
	 * first.
	 */
	public static int BASE_ID = 987654321;

	public static int AUTO_ID() {
		return ++BASE_ID;
	}

	public static class color {
		public final static int k1 = 0xfffd5a3f;
		public final static int def = Color.WHITE;
	}

	public static class content {
		public final static int id = AUTO_ID();
	}

	public static class title {

		public final static int id = AUTO_ID();
		public final static int id_option = AUTO_ID();
		public final static int background_color = color.k1;
		public final static int title_color = color.def;
		public final static int option_color = color.def;
		public final static int load_color = color.def;
		public final static String title = "TITLE";
		public final static int title_size = 22;
		public final static int height = 47;

	}

	public static class tabbar {

		public final static int id = AUTO_ID();
		/**
		 * ARGB with alpha 0x0f, a nearly transparent white.
		 */
		public final static int background_color = 0x0fffffff;
		public final static int height = 56;

	}

	public static class pager {

		public final static int id = AUTO_ID();

	}
}
