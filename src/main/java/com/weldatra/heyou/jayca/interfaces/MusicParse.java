package com.weldatra.heyou.jayca.interfaces;

import com.weldatra.heyou.jayca.data.MusicData;

import java.util.ArrayList;

/**
 * Data source held in MusicTransManager.musicParse. Every method declares Exception, so network or
 * parse failures reach the caller, which must catch them. Page numbers travel as strings
 * (songSourcePage, page) while quality is an int. getImportDataList takes either a song-sheet id
 * or an album id; getImportData takes a single song id.
 */
public interface MusicParse {
    /**
     * 获得音乐推荐
     * @return
     * @throws Exception
     */
    public ArrayList<MusicData>getTuijian()throws Exception;
    /**
     * 获得搜索框下热点搜索
     * @return
     * @throws Exception
     */
    public ArrayList<String> getSearchTopList()throws Exception;

    /**
     * 根据关键字搜索音乐
     * @param keywords
     * @param songSourcePage
     * @param songSourceType
     * @return
     * @throws Exception
     */
    public ArrayList<MusicData> getSearchdata(String keywords,String songSourcePage,int songSourceType)throws Exception;

    /**
     * 获得音乐歌词
     * @param id
     * @return
     * @throws Exception
     */
    public String getMusicLRC(String id)throws Exception;

    /**
     * 获得音乐播放链接
     * @param musicID
     * @param quality 音质
     * @return 直链
     * @throws Exception
     */
    public String getMusicPlayUrl(String musicID,int quality) throws Exception;

    /**
     * 获得歌单列表
     * @param songsheetID
     * @param page 页码
     */
    public ArrayList<MusicData> getSongSheetItems(String songsheetID, String page) throws Exception;

    /**
     * 获得歌单内的歌
     * @param songsheetID
     * @return
     * @throws Exception
     */
    public ArrayList<MusicData> getSongSheetPlaylist(String songsheetID) throws Exception;


    /**
     * 解析歌单id获得音乐列表
     * @param ID 歌单id或专辑id
     * @return
     * @throws Exception
     */
    public ArrayList<MusicData> getImportDataList(String ID) throws Exception;

    /**
     * 解析单曲ID获得歌曲信息
     * @param ID
     * @return
     * @throws Exception
     */
    public MusicData getImportData(String ID) throws Exception;

    /**
     * 获得斗鱼榜单
     * @return
     * @throws Exception
     */
    public ArrayList<MusicData> getDtData() throws Exception;

    /**
     * 获得斗鱼歌单
     * @param ID
     * @return
     * @throws Exception
     */
    public ArrayList<MusicData> getDtPlayList(String ID) throws Exception;

    /**
     * 获得鸽声榜单
     * @return
     * @throws Exception
     */
    public ArrayList<MusicData> getGdData() throws Exception;


}
