/*
 * Bundles a game's detail record with its ads, large icon and video link.
 */
package com.obbetia.webSDK.webservice.tcappstore;

import java.util.List;

public class GameDetail {
	public AppDetailData details;
	public List<AppAdInfo> game_ad;
	public String bigIcon;
	public String game_movie_url;
}
