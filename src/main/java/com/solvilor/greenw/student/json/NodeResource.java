/*
 * Plain data holder for one resource entry: twelve public String fields plus a Drawable, filled
 * all at once or partly through the constructors. The fields can be read or written directly or
 * through the matching getters and setters, which touch the same fields. SetJsonData builds each
 * item with the three-argument constructor, so on those items only the image, name and address are
 * set and the other strings stay null.
 */
package com.solvilor.greenw.student.json;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class NodeResource {
	public String Resource_id;
	public String Browse_count;
	public String Res_image_m3u8;
	public String ResourceSize;
	public String Res_image;
	public String Create_time;
	public String Res_length;
	public String Aspect;
	public String ResourceName;
	public String Res_address_m3u8;
	public String Res_address;
	public String Res_defination;
	/**
	 * Decoded image, not a field of the source data; SetJsonData loads it from the Res_image URL,
	 * and it stays null when no image was loaded.
	 */
	public Drawable draw;
	
	/**
	 * The Context is neither stored nor used, so this leaves every field null.
	 */
	public NodeResource(Context ctx) {
	}
	
	/**
	 * Sets every String field in parameter order but leaves draw null.
	 */
	public NodeResource(String Resource_id, String Browse_count, String Res_image_m3u8, String ResourceSize, String Res_image, String Create_time, String Res_length,
			String Aspect,String ResourceName,String Res_address_m3u8,String Res_address,String Res_defination) {
		this.Resource_id = Resource_id;
		this.Browse_count = Browse_count;
		this.Res_image_m3u8 = Res_image_m3u8;
		this.ResourceSize = ResourceSize;
		this.Res_image = Res_image;
		this.Create_time = Create_time;
		this.Res_length = Res_length;
		this.Aspect = Aspect;
		this.ResourceName = ResourceName;
		this.Res_address_m3u8 = Res_address_m3u8;
		this.Res_address = Res_address;
		this.Res_defination = Res_defination;
	}

	/**
	 * Sets only the image, name and address; all other fields stay null, so callers of their
	 * getters must allow for null.
	 */
	public NodeResource(Drawable draw, String ResourceName, String Res_address) {
		super();
		this.draw = draw;
		this.ResourceName = ResourceName;
		this.Res_address = Res_address;
	}

	/**
	 * The getters and setters below read and write the public fields with no checks or conversion.
	 */
	public String getResource_id() {
		return Resource_id;
	}

	public void setResource_id(String resource_id) {
		Resource_id = resource_id;
	}

	public String getBrowse_count() {
		return Browse_count;
	}

	public void setBrowse_count(String browse_count) {
		Browse_count = browse_count;
	}

	public String getRes_image_m3u8() {
		return Res_image_m3u8;
	}

	public void setRes_image_m3u8(String res_image_m3u8) {
		Res_image_m3u8 = res_image_m3u8;
	}

	public String getResourceSize() {
		return ResourceSize;
	}

	public void setResourceSize(String resourceSize) {
		ResourceSize = resourceSize;
	}

	public String getRes_image() {
		return Res_image;
	}

	public void setRes_image(String res_image) {
		Res_image = res_image;
	}

	public String getCreate_time() {
		return Create_time;
	}

	public void setCreate_time(String create_time) {
		Create_time = create_time;
	}

	public String getRes_length() {
		return Res_length;
	}

	public void setRes_length(String res_length) {
		Res_length = res_length;
	}

	public String getAspect() {
		return Aspect;
	}

	public void setAspect(String aspect) {
		Aspect = aspect;
	}

	public String getResourceName() {
		return ResourceName;
	}

	public void setResourceName(String resourceName) {
		ResourceName = resourceName;
	}

	public String getRes_address_m3u8() {
		return Res_address_m3u8;
	}

	public void setRes_address_m3u8(String res_address_m3u8) {
		Res_address_m3u8 = res_address_m3u8;
	}

	public String getRes_address() {
		return Res_address;
	}

	public void setRes_address(String res_address) {
		Res_address = res_address;
	}

	public String getRes_defination() {
		return Res_defination;
	}

	public void setRes_defination(String res_defination) {
		Res_defination = res_defination;
	}

	public Drawable getDraw() {
		return draw;
	}

	public void setDraw(Drawable draw) {
		this.draw = draw;
	}
}
