/*
 * Declares what a thumbnail attachment provides for layout: its image URL, nominal size, aspect
 * ratio and assigned view geometry.
 */
package com.renlaria.android;

public interface ThumbAttachment {
	public String getThumbURL();
	public int getWidth(char thumbSize);
	public float getRatio();
	public void setViewSize(float width, float height, boolean breakAfter, boolean floating);
	public int getWidth();
	public int getHeight();
	
	public void setPaddingAfter(boolean paddingAfter);
}
