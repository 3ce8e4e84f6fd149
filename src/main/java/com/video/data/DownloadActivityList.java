/*
 * Shares one static DownloadEntry list, which stays null until some code assigns it.
 */
package com.video.data;

import com.raltatix.download.DownloadEntry;

import java.util.ArrayList;

public class DownloadActivityList
{
    public static ArrayList<DownloadEntry> list =null;
}
