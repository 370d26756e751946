/*
 * Passes an order string to AliPay's pay off the UI thread, then on the UI thread parses the reply
 * into key-value pairs and either calls the page's handlePaymentResult script or toasts the memo.
 */
package com.obbetia.skyclientcenter.voole.activity;

import android.os.AsyncTask;
import android.webkit.WebView;
import android.widget.Toast;

import com.alipay.android.app.sdk.AliPay;

import java.util.HashMap;

/**
 * Runs an Alipay payment in the background and reports the result to the web page.
 */
public class PayTask extends AsyncTask<String, Void, String> {

	private WebView mWebView;
	private AliPay mAliPay;

	public PayTask(AliPay aliPay, WebView webView) {
		this.mAliPay = aliPay;
		this.mWebView = webView;
	}

	@Override
	protected String doInBackground(String... args) {
		// Only the first argument is read, so execute must get at least one string.
		return mAliPay.pay(args[0]);
	}

	@Override
	protected void onPostExecute(String msg) {
		super.onPostExecute(msg);
		HashMap<String, String> result = WebViewUtil.parseParams(msg);
		String resultstatus = result.get("resultStatus");
		// A missing resultStatus fails this check and falls to the toast branch.
		if ("9000".equals(resultstatus)) {
			if(mWebView != null) {
				HashMap<String, String> requstMap = new HashMap<String, String>();
				requstMap.put("code", result.get("resultStatus"));
				requstMap.put("msg", result.get("memo"));
				
				mWebView.loadUrl(WebViewUtil.buildJsCall("handlePaymentResult", requstMap));
			}
		} else if (mWebView != null) {
			Toast.makeText(mWebView.getContext(), result.get("memo"), Toast.LENGTH_LONG).show();
		}
		
	}
}
