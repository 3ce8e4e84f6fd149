/*
 * Static reader state shared across screens: position, comic and list.
 */
package com.valberex.data;

import java.util.ArrayList;

public class ReadActivityList {
    static public int position = 0;

    static public CartoonData cartoonData = null;

    static public ArrayList<CartoonData> list;
}
