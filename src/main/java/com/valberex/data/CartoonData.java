/*
 * One serializable comic record, used for list items, for home data with its banner list and
 * grouped lists, and for details with a chapter list.
 */
package com.valberex.data;

import java.io.Serializable;
import java.util.ArrayList;

public class CartoonData implements Serializable {

    public String source;
    public String id;
    public int detailIndex = -1;
    public String title;
    public String img;
    public String url;

    public String jianjie;
    public String shuoming;
    public String leixing;
    public String zuozhe;
    public String headline;
    public String pingfen;

    public ArrayList<CartoonData> bannerList;

    public ArrayList<ArrayList<CartoonData>> lists;

    public ArrayList<CartoonData> chapterList;

}
