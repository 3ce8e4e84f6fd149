/*
 * Holds one menu row's gradient color pair, two text lines and image resource.
 */
package com.ellator.shortvideo.secretary.data;

public class Layout1_itemdata {
    public String colors;
    public String title , title2;
    public int imgresid;
}
