/*
 * Holds one photo tag: tag and user ids, a user name, and two x/y coordinate pairs.
 */
package com.renlaria.android;

public class PhotoTag {
    public int id, userID;
    public String userName;
    public double x1;
    public double y1;
    public double x2;
    public double y2;

}
