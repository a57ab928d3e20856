/*
 * Turns a JSON text into a list of NodeResource items, one per element of a chosen array. It keeps
 * in allList a parallel list of each element's raw key-value pairs at the same index. Building an
 * item downloads its Res_image picture synchronously on the calling thread through
 * loadImageFromUrl.
 */
package com.solvilor.greenw.student.json;

import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SetJsonData{
	public ArrayList<LinkedHashMap<String, Object>> allList;
	/**
	 * Key of the array that is read first; "res" is used when the top-level object has no array
	 * under this key.
	 */
	private String whichData = "01";
	public ArrayList<NodeResource> itemsData;

	public SetJsonData() {
	}
	/**
	 * Returns null when the text is not valid JSON or no array is found under either key;
	 * otherwise it replaces both lists with fresh ones. Example:
	 * {"01":[{"ResourceName":"A","Res_address":"x"}]} gives one item named A with address x and
	 * draw null, plus one two-entry map.
	 */
	public ArrayList<NodeResource> getJson(String jsData) {
		try {
			String Res_address = null,ResourceName = null;
			JSONObject mJsonObject = new JSONObject(jsData);
			JSONArray mJsonArray = null;
			Drawable draw1 = null;
			if(mJsonObject.optJSONArray(whichData)==null){
				mJsonArray = mJsonObject.getJSONArray("res");
			}else{
				mJsonArray = mJsonObject.getJSONArray(whichData);
			}
			if (mJsonArray != null) {
				JSONObject newJsonObject = null;
				Iterator<String> itro = null;
				String keyid = null;
				allList = new ArrayList<LinkedHashMap<String, Object>>();
				itemsData = new ArrayList<NodeResource>();
				
				for (int i = 0; i < mJsonArray.length(); i++) {
					newJsonObject = mJsonArray.getJSONObject(i);
					// Each element starts with none of its own values, not the previous element's.
					draw1 = null;
					ResourceName = null;
					Res_address = null;
					itro = newJsonObject.keys();
					LinkedHashMap<String, Object> dataMap = new LinkedHashMap<String, Object>();
					// Every key goes into the map as a string, in iteration order; only the three
					// keys below also feed the item.
					while (itro.hasNext()) {
						keyid = itro.next();
						dataMap.put(keyid,newJsonObject.getString(keyid));
						if(keyid.equals("Res_image")&&newJsonObject.getString(keyid)!=null){
							draw1 = loadImageFromUrl(newJsonObject.getString(keyid));
						}else if(keyid.equals("ResourceName")&&newJsonObject.getString(keyid)!=null){
							ResourceName = newJsonObject.getString(keyid);
						}else if(keyid.equals("Res_address")&&newJsonObject.getString(keyid)!=null){
							Res_address = newJsonObject.getString(keyid);
						}
					}
					NodeResource nr = new NodeResource(draw1,ResourceName,Res_address);
					itemsData.add(nr);
					allList.add(dataMap);
				}
				return itemsData;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	  /**
	   * Opens the URL, decodes the stream into a Drawable, and closes the stream only after
	   * decoding, because decoding reads from it.
	   */
	  public static Drawable loadImageFromUrl(String url) {  
			URL m;  
			InputStream i = null;  
			try {  
				m = new URL(url);  
				i = (InputStream) m.getContent();  
			} catch (MalformedURLException e1) {  
				e1.printStackTrace();  
			} catch (IOException e) {  
				e.printStackTrace();  
			}  
			Drawable d = Drawable.createFromStream(i, "src");  
			if (i != null) {
				try {
					i.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return d;  
		}  
	public ArrayList<LinkedHashMap<String, Object>> getAllList() {
		return allList;
	}

	public void setAllList(ArrayList<LinkedHashMap<String, Object>> allList) {
		this.allList = allList;
	}


}
