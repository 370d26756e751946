/*
 * Reads an XML stream of channel entries into a list of ChannelInfo objects and closes the stream
 * in every case. parser walks the pull-parser events and hands each start tag to parserTag, which
 * acts only on ChannelInfo elements and appends one entry per element. A parse or IO error stops
 * the walk, but the entries collected so far are still returned.
 */
package com.obbetia.skyclientcenter.base.http.parser;

import android.util.Log;

import com.obbetia.skyclientcenter.base.http.bean.ChannelInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ChannelParser {
	public static List<ChannelInfo> parser(InputStream mInputStream) {
		List<ChannelInfo> lists = new ArrayList<ChannelInfo>();

		// A null stream yields an empty list rather than an exception.
		if (mInputStream == null) {
			return lists;
		}

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			InputStreamReader inputStreamReader = new InputStreamReader(mInputStream);
			xpp.setInput(inputStreamReader);

			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_DOCUMENT) {
					System.out.println("Start document");
				} else if (eventType == XmlPullParser.START_TAG) {
					parserTag(lists, xpp);

					Log.e("LiveParser", xpp.getName());
				} else if (eventType == XmlPullParser.END_TAG) {
					System.out.println("End TAG " + xpp.getName());
				} else if (eventType == XmlPullParser.TEXT) {
					System.out.println("Text " + xpp.getText());
				}
				eventType = xpp.next();
			}
			return lists;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return lists;
		} catch (IOException e) {
			e.printStackTrace();
			return lists;
		}finally{
			try {
				if(mInputStream != null) {
					mInputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static void parserTag(List<ChannelInfo> lists, XmlPullParser xpp) {
		if ("ChannelInfo".equals(xpp.getName())) {
			ChannelInfo data = new ChannelInfo();

			// Attributes are read by position, so the element's first three attributes must be, in
			// order, the id, the free flag and the pay flag.
			String cid = xpp.getAttributeValue(0);
			String isfree = xpp.getAttributeValue(1);
			String ispay = xpp.getAttributeValue(2);

			data.setCid(cid);

			// Only the exact string "1" counts as true; "0", "true" or null all give false.
			boolean isFree = "1".equals(isfree);
			data.setIsfree(isFree);

			boolean isPay = "1".equals(ispay);
			data.setIspay(isPay);
			
			lists.add(data);
		}
	}
}
