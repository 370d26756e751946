package com.obbetia.skyclientcenter.web.ad;

/**
 * One ad block of a site's page, as AdDivListBean lists them.
 */
public class AdDivBean {
}
