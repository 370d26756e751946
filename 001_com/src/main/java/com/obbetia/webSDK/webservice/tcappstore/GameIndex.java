/*
 * Game home-page data: grid dimensions, category tiles and recommended games, with the two lists
 * filled from JSON array text.
 */
package com.obbetia.webSDK.webservice.tcappstore;

import com.obbetia.webSDK.utils.SkyJSONUtil;

import java.util.ArrayList;
import java.util.List;

public class GameIndex {
    public Integer row;
    public Integer column;
    public Integer class_num;
    public List<GameIndexData> game_class;
    public List<AppStoreBean> recommend_games;

    /**
     * Fills recommend_games, not a field named appList, replacing any earlier list with the parsed
     * AppStoreBean entries.
     */
    public void setAppList(String appBean) {
        recommend_games = new ArrayList<>();
        recommend_games = SkyJSONUtil.getInstance().parseArray(appBean, AppStoreBean.class) ;
    }
    public void setIndexList(String indexBean) {
        game_class = new ArrayList<>();
        game_class = SkyJSONUtil.getInstance().parseArray(indexBean, GameIndexData.class) ;
    }
}
