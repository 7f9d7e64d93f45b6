/*
 * Parses an area from JSON into its id, name and a list of nested cells, each cell being its own
 * id/name pair read through the same JsonObj lookups.
 */
package com.k1.store.obj;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Area extends JsonObj{

	private String id;
	private String name;
	private List<Cell> cellList;
	
	public Area(JSONObject json) {
		super(json);
		id = getValue("id");
		name = getValue("name");
		cellList = new ArrayList<Cell>();
		// getJSONArray gives null when "cell" is absent, which leaves the list empty; an entry
		// that is not an object is skipped after its trace is printed.
		JSONArray cellArray = getJSONArray("cell");
		if(null!=cellArray){
			for(int i=0;i<cellArray.length();i++){
				try {
					cellList.add(new Cell(cellArray.getJSONObject(i)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public String getId(){
		return id;
	}
	
	public String getName(){
		return name;
	}
	
	public List<Cell> getCells(){
		return cellList;
	}
	
	public static class Cell extends JsonObj{

		private String id;
		private String name;
		
		public Cell(JSONObject json) {
			super(json);
			id = getValue("id");
			name = getValue("name");
		}
		
		public String getId(){
			return id;
		}
		
		public String getName(){
			return name;
		}
	}
	
}
