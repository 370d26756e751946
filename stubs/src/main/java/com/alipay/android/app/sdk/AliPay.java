// Stand-in for the Alipay SDK (com.alipay.android.app.sdk), which no registry serves: every
// payment answers unpaid (result status 4000, payment failed).
package com.alipay.android.app.sdk;

public class AliPay {
	public String pay(String orderInfo) {
		return "resultStatus={4000};memo={支付失败};result={}";
	}
}
