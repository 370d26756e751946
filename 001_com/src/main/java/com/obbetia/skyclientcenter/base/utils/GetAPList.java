/*
 * Fetches a status page from the device at a fixed local address on a background thread, and
 * parses it into a list of Wi-Fi access points. It also finds the access point whose state is 0,
 * and an optional scale number. The caller sets a listener and an optional retry count, then runs
 * execute. onPreExecute notifies the listener, and fetchApList does the work in the background. It
 * retries on connection failure and fills fields that notifyListener passes to the listener on the
 * UI thread.
 */
package com.obbetia.skyclientcenter.base.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.obbetia.config.HostConfig;
import com.obbetia.skyclientcenter.base.data.DongleWifiAp;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class GetAPList extends AsyncTask<Void, Void, Boolean>{
	private Context context;
	private iGetAPList listener;
	private List<DongleWifiAp> apList;
	private DongleWifiAp currentAp;
	private boolean ready = true;
	/**
	 * Fixed address of the device web server; every page is requested under /cgi-bin/ on it.
	 */
	private String host = "192.168.49.1"; 
	private boolean cancelled = false;
	/**
	 * Number of extra attempts after the first failed fetch.
	 */
	private int retryCount = 0;
	/**
	 * Stays -1 unless the page carries a parsable "FB SCALE: " value.
	 */
	private int fbScale = -1; 
	
	public interface iGetAPList{
		public void preGetList();
		public void PostGetList(boolean success, List<DongleWifiAp> apList, DongleWifiAp currentAp, int fbScale);
	}
	
	public GetAPList(Context context) {
		super();
		this.context = context;
	}

	public void setListener(iGetAPList listener){
		this.listener = listener;
	}
	
	public void setRetryCount(int retryCount){
		this.retryCount = retryCount;
	}
		
	@Override
	protected void onPreExecute() {
		if(listener != null)
			listener.preGetList();
		super.onPreExecute();
	}


	@Override
	protected Boolean doInBackground(Void... params) {
		return fetchApList(params);
	}

	@Override
	public void onPostExecute(Boolean result){
		notifyListener(result);
	}

	/**
	 * On failure apList and currentAp are never assigned, so the listener receives null for them.
	 */
	protected Boolean fetchApList(Void... params) {
		Document dom;
		getHttpResult res = fetchPage("wifi_state.cgi");
		// Retries only while the fetch fails, sleeping one second between tries; retryCount 3
		// allows up to four fetches.
		while(!res.success && retryCount > 0){
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			res = fetchPage("wifi_state.cgi");
			retryCount--;
		}
		if(res.success) {
			dom = res.document;
			apList = new ArrayList<DongleWifiAp>();
			currentAp = null;
			if (dom != null){
				Elements table = dom.getElementsByTag("table");
				// Needs at least two tables: the second lists visible access points, and the first
				// lists rows matched by SSID to set each one's state.
				if (table != null && table.size() >= 2) {
					Elements rows = table.get(1).getElementsByTag("tr");
					
					Elements currentRows = table.get(0).getElementsByTag("tr");				
					for(Element row:rows){
						DongleWifiAp ap = new DongleWifiAp();
						ap.setSsid(row.children().get(1).text());
						ap.setSecurity(row.children().get(2).text());
						// Signal is the character count of the first cell, so a three-character
						// cell gives signal 3 and longer text ranks stronger.
						ap.setSignal(row.children().get(0).text().length());
						ap.setState(-1);

						for(Element currentRow:currentRows){
							String ssid = currentRow.children().get(0).text();
							if (ssid != null && ssid.equals(ap.getSsid())){
								// A matching row with 3 cells gives state 1 and one with 4 cells
								// gives state 0; no match keeps -1.
								if(currentRow.children().size() == 3)
									ap.setState(1);
								else if(currentRow.children().size() == 4)
									ap.setState(0);
								break;
							}
						}

						// If several rows have state 0, the last one parsed becomes currentAp.
						if (ap.getState() == 0){
							currentAp = ap;
						}
						
						// 同名热点只保留信号更强的一个
						DongleWifiAp existing = null;
						// On a duplicate SSID the stronger entry wins, and a replacing entry moves
						// to the end of the list.
						for(int i = 0 ; i < apList.size() ; i ++){
							if(apList.get(i).getSsid().equals(ap.getSsid())){
								existing = apList.get(i);
								break;
							}
						}
						if(existing!=null){
							if(existing.getSignal() < ap.getSignal()){
								apList.remove(existing);
								apList.add(ap);
							}
						}else{
							apList.add(ap);
						}
					}
				}

				Elements p = dom.getElementsByTag("strong");
				if (p != null && p.size() >= 1) {
					String text = p.get(0).children().get(0).text();
					if (!TextUtils.isEmpty(text)){
						// "FB SCALE: 2" yields 2; a non-numeric rest is ignored and leaves the
						// previous value.
						if (text.startsWith("FB SCALE: ")){
							try{
								fbScale = Integer.valueOf(text.substring("FB SCALE: ".length(), text.length()));
							} catch (Exception e){}
						}
					}
				}
			}			
		}
		
		return res.success;
	}

	/**
	 * The listener is skipped only when the cancelled flag is set; it still gets the failure
	 * result.
	 */
	public void notifyListener(Boolean success){
		if(!cancelled && listener != null){
			listener.PostGetList(success, apList, currentAp, fbScale);
		}
		
		if(ready && success){
		}
		
		if (success){
		}
	}

	private  getHttpResult fetchPage(String page){
		Document dom = null;
		boolean success = false;
		String url = HostConfig.url("http://" + host + "/cgi-bin/" + page);
		try {
			// The timeout is 60*1000/2 = 30000 ms.
			dom = Jsoup.parse(new URL(url), 60 * 1000 / 2);
			success = true;
		} catch (java.net.SocketException e){
			String errorMsg = e.toString();
			// 除连接失败外的其他 SocketException 仍视为成功
			success = true;
			if (errorMsg.startsWith("java.net.SocketException: failed to connect to")){
				success = false;
			}
			if (errorMsg.startsWith("java.net.ConnectException: failed to connect")){
				success = false;
			}
			e.printStackTrace();
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new getHttpResult(dom, success);
	}

	private class getHttpResult{
		public Document document;
		public boolean success;

		public getHttpResult(Document document, boolean success) {
			super();
			this.success = success;
			this.document = document;
		}

	}
}
