package com.obbetia.webSDK.webservice.tcappstore;

import java.util.List;
import java.util.Map;

/**
 * Most queries come in pairs: one overload without and one with a theme cover string ("covers").
 * Where covers goes in the argument list differs per method: last for getAppList, first for
 * getGameList, getGamesByClassId and searchGames. Paging argument order also differs: most take
 * pageSize then page index, but getGeneralAppsByTopicId takes pageNum before pageSize. searchGames
 * counts pages from 0. The page argument of searchApp is a String. All calls report failure
 * through AppStoreException.
 */
public interface AppstoreService {
    /**
     * 获取分类列表及图
     */
    List<AppStoreCategory> getAppCategory() throws AppStoreException;

    /**
     * 获取分类列表及图
     * @param covers 主题封面
     */
    List<AppStoreCategory> getAppCategory(String covers) throws AppStoreException;

    /**
     * 获取分类数目
     * @param type 分类类型
     */
    int getCategoryCnt(String type) throws AppStoreException;

    /**
     * 获取分类数目
     * @param type 分类类型
     * @param covers 主题封面
     */
    int getCategoryCnt(String type, String covers) throws AppStoreException;

    /**
     * 获取分类应用数据（分页获取）
     * @param iClass 分类id
     * @param pageSize 个数
     * @param pageInd 页数
     */
    AppStoreBeanList getAppList(String iClass, int pageSize, int pageInd) throws AppStoreException;

    /**
     * 获取分类应用数据（分页获取）
     * @param iClass 分类id
     * @param pageSize 个数
     * @param pageInd 页数
     * @param covers 主题封面
     */
    AppStoreBeanList getAppList(String iClass, int pageSize, int pageInd,
                                String covers) throws AppStoreException;

    /**
     * 获取待更新应用信息
     * @param appInfo 已安装应用信息
     */
    List<AppStoreUpdateBean> getUpdateInfos(List<AppStoreUpdateBean> appInfo)
            throws AppStoreException;

    /**
     * 获取待更新应用信息
     * @param appInfo 已安装应用信息
     * @param covers 主题封面
     */
    List<AppStoreUpdateBean> getUpdateInfos(List<AppStoreUpdateBean> appInfo,
                                            String covers)
            throws AppStoreException;

    /**
     * 获取封面
     */
    String getStartBgUrl() throws AppStoreException;

    /**
     * 查询应用类型
     * @param pkgName 包名
     */
    String getAppTypeByPackage(String pkgName) throws AppStoreException;
    /**
     * 查询应用类型
     * @param pkgName 包名
     * @param type 类型
     */
    String getAppTypeByPackage(String pkgName, String type) throws AppStoreException;

    /**
     * 批量查询应用类型
     * @param pkgNames 包名列表
     */
    Map<String, String> getAppTypeList(List<String> pkgNames) throws AppStoreException;

    /**
     * 批量查询应用类型
     * @param type 类型
     * @param pkgNames 包名列表
     */
    Map<String, String> getAppTypeList(String type, List<String> pkgNames) throws AppStoreException;

    /**
     * 应用信息统计上传
     */
    boolean CollectAppInfos(List<AppStoreCollectInfos> appInfo)
            throws AppStoreException;

    /**
     * 应用信息统计上传
     * @param covers 主题封面
     */
    boolean CollectAppInfos(List<AppStoreCollectInfos> appInfo,
                            String covers)
            throws AppStoreException;

    /**
     * 查找新应用统计
     */
    AppStatNumBean getNewAppCount() throws AppStoreException;

    /**
     * 获取游戏分类信息及推荐游戏列表
     */
    GameIndex getGameIndex() throws AppStoreException;

    /**
     * 获取游戏分类信息及推荐游戏列表
     * @param covers 主题封面
     */
    GameIndex getGameIndex(String covers) throws AppStoreException;

    /**
     * 获取游戏列表
     * @param pageSize 列表长度
     * @param pageInd 页数
     */
    AppStoreBeanList getGameList(int pageSize, int pageInd) throws AppStoreException;

    /**
     * 获取游戏列表
     * @param covers 主题封面
     * @param pageSize 列表长度
     * @param pageInd 页数
     */
    AppStoreBeanList getGameList(String covers, int pageSize, int pageInd) throws AppStoreException;

    /**
     * 根据游戏分类id获取游戏列表
     * @param gameClass 游戏分类id
     */
    AppStoreBeanList getGamesByClassId(int gameClass,
                            int pageSize, int pageInd)
            throws AppStoreException;

    /**
     * 根据游戏分类id获取游戏列表
     * @param covers 主题封面
     * @param gameClass 游戏分类id
     */
    AppStoreBeanList getGamesByClassId(String covers,
                                       int gameClass,
                                       int pageSize,
                                       int pageInd)
            throws AppStoreException;

    /**
     * 游戏搜索
     * @param keyword 关键字
     * @param pageSize 列表长度
     * @param pageNo 页号0开始
     */
    AppStoreBeanList searchGames(String keyword, int pageSize,
                                 int pageNo) throws AppStoreException;

    /**
     * 游戏搜索
     * @param covers 主题封面
     * @param keyword 关键字
     * @param pageSize 列表长度
     * @param pageNo 页号0开始
     */
    AppStoreBeanList searchGames(String covers, String keyword,
                                 int pageSize, int pageNo) throws AppStoreException;

    /**
     * 获取游戏详情
     * @param gameId 游戏ID
     */
    GameDetail getGameDetail(String gameId, String type)
            throws AppStoreException;

    /**
     * 获取游戏详情
     * @param gameId 游戏ID
     */
    GameDetail getGameDetail(String gameId, String type,
                             String covers) throws AppStoreException;

    /**
     * 应用程序类型
     */
    List<AppThemeBean> getAppThemes() throws AppStoreException;

    /**
     * 获取类型里面的内容
     * @param type 类型
     */
    List<AppStoreBean> getAppThemesItem(Integer type) throws AppStoreException;

    /**
     * 应用通用信息
     */
    AppAdInfo getGeneralAd() throws AppStoreException;

    /**
     * 应用通用信息
     * @param type 类型
     */
    AppAdInfo getGeneralAd(String type) throws AppStoreException;

    /**
     * 桌面广告
     */
    List<AppAdInfo> getDesktopWall() throws AppStoreException;

    /**
     * 首页广告
     */
    AppAdInfo getIndexAd() throws AppStoreException;
    /**
     * 首页广告
     * @param type 类型
     */
    AppAdInfo getIndexAd(String type) throws AppStoreException;


    /**
     * 获取搜索内容
     */
    List<AppStoreBean> getSearchRanking() throws AppStoreException;

    /**
     * 获取搜索内容
     * @param pageNum
     */

    List<AppStoreBean> getSearchRanking(String pageNum) throws AppStoreException;

    /**
     * 获取热门搜索
     */
    AppStoreBeanList getPopularOnSearch() throws AppStoreException;

    /**
     * 获取热门搜索
     * @param covers 主题封面
     */
    AppStoreBeanList getPopularOnSearch(String covers) throws AppStoreException;

    /**
     * 输入法so文件
     * @param type 类型
     */

    SoFileBean getSoFile(String type) throws AppStoreException;

    /**
     * 搜索应用
     */

    Map<String, Object> searchApp(String page, int pageSize)
            throws AppStoreException;

    /**
     * 搜索应用
     */

    Map<String, Object> searchApp(String page, int pageSize,
                                         int itemId) throws AppStoreException;

    /**
     * Same search with both an item id and a theme cover. The meaning of the map keys is not fixed
     * by this interface.
     */
    Map<String, Object> searchApp(String page, int pageSize,
                                         int itemId, String covers) throws AppStoreException;

    /**
     * Same search with a theme cover but no item id.
     */
    Map<String, Object> searchApp(String page, int pageSize,
                                         String covers) throws AppStoreException;
  /**上传应用搜索次数统计
     *
     * */
    Boolean setSearchNumByAppId(Integer id) throws AppStoreException;

    /**
     * 根据应用id获取应用详情
     * @param id 应用id
     * @param imageSize  图片尺寸
     */
    AppDetailData getAppDetail(int id,
                               String imageSize)throws AppStoreException;

    /**
     * Same as the two-argument form, plus the theme cover. The id is an int here, but a String in
     * getStoreApkInfo.
     */
    AppDetailData getAppDetail(int id,
                               String imageSize,
                               String covers)throws AppStoreException;
    /**
     * 根据应用包名批量获取详情信息
     * @param packages  应用包名列表
     */
    List<AppDetailData> getAppDetail(String[] packages
                                                    )throws AppStoreException;

    /**
     * 根据应用id获取下载地址
     * @param appId  应用id
     * @param imageSize  图片尺寸
     */
    String  getDownAddress(int appId,
                                        String imageSize)throws AppStoreException;

    /**
     * Same as the two-argument form, plus the theme cover.
     */
    String  getDownAddress(int appId,
                           String imageSize,
                           String covers)throws AppStoreException;

    /**
     * 根据应用id获取普通应用详情，高级应用获取包名
     */
    StoreApkInfo getStoreApkInfo(String id) throws AppStoreException;

    /**
     * 根据应用id获取普通应用详情，高级应用获取包名
     */
    StoreApkInfo getStoreApkInfo(String id, String type) throws AppStoreException;

    /**
     * 获取运营位商店首页接口
     */
    List<AppMainPageData> getMainPageData() throws AppStoreException;

    /**
     * 获取运营位商店首页接口
     */
    List<AppMainPageData> getMainPageData(String covers) throws AppStoreException;


    /**
     * 获取PM生成OTA应用列表服务
     */
    OperationMainData getGeneralIndexData() throws AppStoreException;

    /**
     * 获取PM生成OTA应用列表服务
     */
    OperationMainData getGeneralIndexData(String covers) throws AppStoreException;

    /**
     * 获取不同id下不同应用OTA列表服务
     */
    GeneralAppList getGeneralAppsByTopicId(Integer id, int pageNum,
                                           int pageSize) throws AppStoreException;

    /**
     * 获取不同id下不同应用OTA列表服务
     */
    GeneralAppList getGeneralAppsByTopicId(String covers, Integer id,
                                           int pageNum,
                                           int pageSize) throws AppStoreException;

}
