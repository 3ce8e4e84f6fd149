/*
 * The contract each comic source implements, turning its pages into CartoonData and string data
 * and naming itself through getSource. Every fetch method may throw, leaving error handling to the
 * caller.
 */
package com.valberex.interfaces;

import com.valberex.data.CartoonData;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public interface CartoonParse {

    /**
     * 本地方解析的源，根据这个返回响应的CartoonParse
     */
    String getSource();

    /**
     * 请求 首页数据
     */
    CartoonData GetHomeData() throws Exception;

    /**
     * 获取分类标签信息
     **/
    LinkedHashMap<String, ArrayList<String[]>> GetVideoTypeAll() throws Exception;

    /**
     * 全部分类中请求
     *
     * @param page   页
     */
    ArrayList<CartoonData> GetCategoryData(int page, int typeId, ArrayList<Integer> fiters) throws Exception;

    /**
     * 按搜索请求
     *
     * @param keyWord 搜索字
     * @param page    页
     */
    ArrayList<CartoonData> GetSearchData(String keyWord, int page) throws Exception;

    /**
     * 具体漫画详情页面
     */
    CartoonData GetDetailData(CartoonData cartoonData) throws Exception;

    /**
     * 漫画每个章节请求，传过来漫画详情
     */
    ArrayList<String> GetChapters(CartoonData cartoonData) throws Exception;
}
