/*
 * Builds a category tree from JSON. Each category reads its name, sort key and count, then builds
 * a child for every key of its "cell" object, passing its own id as the child's parent. Children
 * whose count is zero or less are dropped, and the rest are sorted by numeric sort key. The
 * one-argument constructor makes a node without JSON, whose children are added by hand.
 */
package com.k1.store.obj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class Cate extends JsonObj {

	private String name;
	private String id;
	private String parent;
	private String sort;
	private List<Cate> childsCate;
	private boolean isLoading;
	private int count;
	
	public Cate(String parent,String id, JSONObject json) {
		super(json);
		this.parent = parent;
		this.id = id;
		this.name = getValue("cate");
		this.sort = getValue("sort");
		// A missing or non-integer count leaves the field at 0, so the parent discards this
		// category.
		try {
			count = json.getInt("count");
		} catch (Exception e) {
		}
		String key;
		try {
			// If "cell" is missing or is not an object, the outer catch leaves childsCate null.
			JSONObject cell = getJSONObject().getJSONObject("cell");
			childsCate = new ArrayList<Cate>();
			for (@SuppressWarnings("unchecked")
			Iterator<String> iter = cell.keys(); iter.hasNext();) {
				key = iter.next();
				try {
					JSONObject childCate = cell.getJSONObject(key);
					Cate child = new Cate(id, key, childCate);
					int count = child.getCount();
					if(count>0){
						childsCate.add(child);
					}
				} catch (Exception e) {
				}
			}
			// Sort keys that fail to parse compare as equal: "3" against "x" gives 0. Because
			// Collections.sort is stable, such children keep their relative order.
			Collections.sort(childsCate, new Comparator<Cate>() {
					public int compare(Cate lhs, Cate rhs) {
							int sort = 0;
							try {
								Integer lsort = Integer.valueOf(lhs.getSort());
								Integer rsort = Integer.valueOf(rhs.getSort());
								sort = lsort.compareTo(rsort);
							} catch (Exception e) {
							}
							return sort;
						}
			});
		} catch (Exception e) {
		}
	}

	public Cate(String name) {
		super(null);
		this.name = name;
		childsCate  = new ArrayList<Cate>();
	}
	
	public void addChildCate(Cate cate){
		childsCate.add(cate);
	}

	public String getParent(){
	    return parent;
	}
	
	public int getCount(){
		return count;
	}
	
	public String getId(){
	    return id;
	}
	
	public String getCate(){
		return name;
	}
	
	public String getSort(){
		return sort;
	}
	
	public List<Cate> getChildsCate(){
		return childsCate;
	}
	
	public boolean isLoading() {
		return isLoading;
	}

	public void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		try {
			// Equality is by name only, so two categories with the same name match as map keys;
			// hashCode follows the name too.
			result = name.equals(((Cate)o).name);
		} catch (Exception e) {
			result = super.equals(o);
		}
		return result;
	}

	@Override
	public int hashCode() {
		return name == null ? super.hashCode() : name.hashCode();
	}
	
	@Override
	public String toString() {
		return name;
	}
}
