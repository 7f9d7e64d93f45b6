/*
 * Supplies view ids generated at class load, and fixed color values, for code that builds views
 * without XML resources.
 */
package com.k1.store.utils;

public class Res {

	public static int BASE_ID = 1987654321;
	
	/**
	 * Each call increments the shared counter first, so the first id is BASE_ID plus one and each
	 * later id is one higher.
	 */
	public static int AUTO_ID(){
		return ++BASE_ID;
	}
	
	public static class id{
		/**
		 * Fields take their ids in declaration order when id is first loaded, so reordering them
		 * changes their values.
		 */
		public static final int cart_animation_view =  AUTO_ID();
		public static final int goods_list = AUTO_ID();
		public static final int myorder_list = AUTO_ID();
		public static final int home = AUTO_ID();
		public static final int home_pager = AUTO_ID();
		public static final int home_tabbar = AUTO_ID();
		public static final int home_search = AUTO_ID();
		public static final int home_activity = AUTO_ID();
		public static final int order_tabbar = AUTO_ID();
		public static final int cart_pager = AUTO_ID();
		public static final int cart_tabbar = AUTO_ID();
		public static final int cart_item_id = AUTO_ID();
		public static final int order_detail_view = AUTO_ID();
		public static final int extend_view = AUTO_ID();
	}
	
	
	public static class color{
		public static final int default_color = 0xffffffff;
		public static final int k1 = 0xfffd5a3f;
	}
	
}
