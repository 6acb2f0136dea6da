/*
 * Holds one formatting run: a character range over the plain text, from inclusive and to
 * exclusive, the tag to wrap it in, an optional style object and optional string attributes.
 * Format builds these from JSON, reads them while encoding and writes them back with toJSON.
 */
package com.zenvolor.diagram.model;

import org.json.JSONException;
import org.json.JSONObject;

public class FormatItem {
		
	private int from;
	private int to;
	private String tag; 
	private JSONObject style;
	private String href;
	private String cssClass;
	private String caption;
	private String src;
	private String width;
	
	/**
	 * Copies every field; the style JSONObject is shared with the source, not duplicated.
	 */
	public FormatItem(FormatItem toBeCopied) {
		this.from = toBeCopied.from;
		this.to = toBeCopied.to;
		this.tag = toBeCopied.tag;
		this.style = toBeCopied.style;
		this.href = toBeCopied.href;
		this.cssClass = toBeCopied.cssClass;
		this.caption = toBeCopied.caption;
		this.src = toBeCopied.src;
		this.width = toBeCopied.width;
	}
	
	/**
	 * Only the tag is checked; from and to are not validated against each other or against the
	 * text.
	 */
	public FormatItem(int from, int to, String tag, JSONObject style, String href, String cssClass, String caption, String src, String width) {

		if (tag == null) {
			throw new IllegalArgumentException("Tag name has to be given.");
		}
		
		this.from = from;
		this.to = to;
		this.tag = tag;
		this.style = style;
		this.href = href;
		this.cssClass = cssClass;
		this.caption = caption;
		this.src = src;
		this.width = width;
	}
	
	public int getFrom() {
		return from;
	}

	
	public int getTo() {
		return to;
	}

	
	public void setFrom(int newFrom) {
		this.from = newFrom;
	}

	
	public void setTo (int newTo) {
		this.to = newTo;
	
	}
	
	public void setTag(String newTag) {
		this.tag = newTag;
	}

	
	public String getTag() {
		return tag;
	}


	public JSONObject getStyle() {
		return style;
	}

	
	public String getHref() {
		return href;
	}



	public String getCaption() {
		return caption;
	}

	
	public String getSrc() {
		return src;
	}
	
	
	public String getWidth() {
		return width;
	}
	



	/**
	 * putOpt leaves out null fields, so only from, to and tag are always present; cssClass is
	 * written under the key class, the same key Format's constructor reads.
	 */
	public JSONObject toJSON() throws JSONException{
		
		JSONObject jsonRepresentation  = new JSONObject();
		jsonRepresentation.putOpt("caption",this.getCaption());
		jsonRepresentation.putOpt("class", this.cssClass);
		jsonRepresentation.put("from",this.getFrom());
		jsonRepresentation.putOpt("href",this.getHref());
		jsonRepresentation.putOpt("src", this.getSrc());
		jsonRepresentation.putOpt("style", this.getStyle());
		jsonRepresentation.put("tag",this.getTag());
		jsonRepresentation.put("to",this.getTo());
		jsonRepresentation.putOpt("width",this.getWidth());		
						
		return jsonRepresentation;
	}

	public String toString() {
		return  "\n" + (this.tag == null ? "" : this.tag)  + ": from " + Integer.toString(this.from)  + " to " +  Integer.toString(this.to) ;	
	}
 }
