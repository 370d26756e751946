/*
 * Client for a remote account service that wraps login, registration, captchas, password reset,
 * account binding, profile update, avatar upload and region lookup as HTTP calls against one base
 * address. Requests go through HttpUtilSimple, except the avatar upload, which builds its own
 * multipart POST. Most account changes first log in with the user's credentials through getToken,
 * take access_token from the JSON reply and then send a second request with it; if the login
 * fails, the login HttpResult itself is returned. A successful login or registration becomes a
 * SkyUserDomain by fetching the profile with getInfo and attaching the session_id. JSON errors are
 * printed and give null, an empty list or the unchanged result instead of being thrown.
 */
package com.obbetia.skyclientcenter.userCenter;

import com.obbetia.config.HostConfig;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebUser {
	
	/**
	 * Private so the only instance is the one getInstance creates.
	 */
	private WebUser(){}
	private static WebUser mWebUser;
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static WebUser getInstance(){
		if(mWebUser == null) mWebUser = new WebUser();
		return mWebUser;
	}
	
	/**
	 * Text that string fields are compared with, so a field read as the word null is stored as an
	 * empty string.
	 */
	private final String NULL = "null";
	
	/**
	 * Base address resolved once by HostConfig.url; every endpoint path below is appended to it.
	 */
	private final String SERVER_ADDRESS = HostConfig.url("https://accounts.example");
	
	/**
	 * Posts the credentials as form fields mobile_email and password, adding
	 * HttpUtilSimple.getQueryString to the URL, and returns the raw reply; callers check for
	 * status 200 and parse access_token and session_id from the body.
	 */
	public HttpResult getToken(String user, String pwd){
		HashMap<String, String>bodyMap = new HashMap<String, String>();
		bodyMap.put("mobile_email", user);
		bodyMap.put("password", pwd);
		return HttpUtilSimple.post(SERVER_ADDRESS + "/skyapi/user/login/mobile-email" + HttpUtilSimple.getQueryString(), bodyMap);
	}
	
	/**
	 * Same request and result as getToken.
	 */
	public HttpResult getLoginResult(String user, String pwd){
		return getToken(user, pwd);
	}
	
	/**
	 * Needs status 200 and a JSON body holding both access_token and session_id, then makes one
	 * more request through getInfo and copies the session onto the profile. For example, a body of
	 * {"access_token":"a"} with no session_id returns null without calling getInfo; any missing
	 * step also gives null.
	 */
	public SkyUserDomain generateUserDomainByResult(HttpResult httpResult){
		if(httpResult != null && httpResult.httpStatus == 200){
			String access_token = null;
			String session_id = null;
			JSONObject loginResultGet = null;
			try {
				loginResultGet = new JSONObject(httpResult.result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(loginResultGet != null){
				try {
					access_token = loginResultGet.getString("access_token");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					session_id = loginResultGet.getString("session_id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(access_token != null && session_id != null){
					SkyUserDomain loginUser = getInfo(access_token);
					if(loginUser != null){
						loginUser.session = session_id;
						return loginUser;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Logs in and builds the profile in one call; null means the login or the profile fetch
	 * failed.
	 */
	public SkyUserDomain loginMobile(String user, String pwd){
		return generateUserDomainByResult(getToken(user, pwd));
	}
	
	/**
	 * Logs in again on every call, then posts params with the token in the query string. If the
	 * login reply is not 200, it is returned as is. If the reply has no readable access_token, the
	 * login reply is returned, still with status 200.
	 */
	public HttpResult upDate(String user, String pwd, Map<String, String>params){
		HttpResult result = WebUser.getInstance().getToken(user, pwd);
		if(result == null || result.httpStatus != 200){
			return result;
		}
		String access_token = null;
		JSONObject loginResultGet = null;
		try {
			loginResultGet = new JSONObject(result.result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(loginResultGet != null){
			try {
				access_token = loginResultGet.getString("access_token");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(access_token != null){
				result = HttpUtilSimple.post(SERVER_ADDRESS + "/api/user/update?access_token=" + access_token, params);
			}
		}
		return result;
	}
	
	/**
	 * Registers by phone with a captcha, then follows the same token and session parsing as
	 * generateUserDomainByResult, so a new account comes back already logged in, or null on any
	 * failure.
	 */
	public SkyUserDomain registMobile(String phone, String pwd, String captcha){
		HashMap<String, String>params = new HashMap<String, String>();
		params.put("mobile", phone);
		params.put("password", pwd);
		params.put("captcha", captcha);
		HttpResult result = HttpUtilSimple.post(SERVER_ADDRESS + "/skyapi/user/register/mobile" + HttpUtilSimple.getQueryString(), params);
		if(result != null && result.httpStatus == 200){
			String access_token = null;
			String session_id = null;
			JSONObject loginResultGet = null;
			try {
				loginResultGet = new JSONObject(result.result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(loginResultGet != null){
				try {
					access_token = loginResultGet.getString("access_token");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					session_id = loginResultGet.getString("session_id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(access_token != null && session_id != null){
					SkyUserDomain loginUser = getInfo(access_token);
					if(loginUser != null){
						loginUser.session = session_id;
						return loginUser;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Fetches the profile with a GET that carries access_token as a parameter. Each field is read
	 * in its own try block, so a missing or mistyped key leaves only that field at the value
	 * SkyUserDomain.create gave it, and the rest are still filled in.
	 */
	private SkyUserDomain getInfo(String access_token){
		HashMap<String, String> paramsInfo = new HashMap<String, String>();
		paramsInfo.put("access_token", access_token);
		HttpResult result = HttpUtilSimple.get(SERVER_ADDRESS + "/api/user/info", paramsInfo);
		if(result == null) return null;
		if(result.httpStatus != 200) return null;
		if(result.result == null) return null;
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(result.result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(jsonObject != null){
			SkyUserDomain loginUser = SkyUserDomain.create();
			// The token is kept on the profile so later calls can use it without logging in again.
			loginUser.access_token = access_token;
			try {
				loginUser.phoneNo = jsonObject.getString("mobile");
			} catch (JSONException e) {e.printStackTrace();}
			if(NULL.equals(loginUser.phoneNo)) loginUser.phoneNo = "";
			
			try {
				loginUser.email = jsonObject.getString("email");
			} catch (JSONException e) {e.printStackTrace();}
			if(NULL.equals(loginUser.email)) loginUser.email = "";
			
			try {
				// Joins province and city with a semicolon, e.g. Guangdong;Shenzhen. If either key
				// is missing, address keeps its earlier value.
				loginUser.address = jsonObject.getString("province") + ";" + jsonObject.getString("city");
			} catch (JSONException e) {e.printStackTrace();}
			if(NULL.equals(loginUser.address)) loginUser.address = "";
			
			try {
				loginUser.birthday = jsonObject.getString("birthday");
			} catch (JSONException e) {e.printStackTrace();}
			if(NULL.equals(loginUser.birthday)) loginUser.birthday = "";
			
			try {
				loginUser.nickname = jsonObject.getString("nick_name");
			} catch (JSONException e) {e.printStackTrace();}
			if(NULL.equals(loginUser.nickname)) loginUser.nickname = "";
			
			try {
				loginUser.openId = jsonObject.getString("open_id");
			} catch (JSONException e) {e.printStackTrace();}
			if(NULL.equals(loginUser.openId)) loginUser.openId = "";
			
			try {
				loginUser.skyId = jsonObject.getString("sky_id");
			} catch (JSONException e) {e.printStackTrace();}
			if(NULL.equals(loginUser.skyId)) loginUser.skyId = "";
			
			try {
				// Gender is read as an int with no null mapping; on failure sex keeps its default.
				loginUser.sex = jsonObject.getInt("gender");
			} catch (JSONException e) {e.printStackTrace();}
			
			try {
				loginUser.avator = jsonObject.getString("avatar");
			} catch (JSONException e) {e.printStackTrace();}
			if(NULL.equals(loginUser.avator)) loginUser.avator = "";
			
			try {
				loginUser.slogan = jsonObject.getString("slogan");
			} catch (JSONException e) {e.printStackTrace();}
			if(NULL.equals(loginUser.slogan)) loginUser.slogan = "";
			
			return loginUser;
		}
		return null;
	}
	
	/**
	 * Sets a new password for a phone number, using a captcha sent to that number for proof.
	 */
	public HttpResult resetPWDByNum(String num, String pwd, String captcha){
		HashMap<String, String>params = new HashMap<String, String>();
		params.put("mobile", num);
		params.put("password", pwd);
		params.put("captcha", captcha);
		return HttpUtilSimple.post(SERVER_ADDRESS + "/skyapi/user/password/reset-by-mobile" + HttpUtilSimple.getQueryString(), params);
	}
	
	/**
	 * Asks the server to start a reset for the email address; only the address is sent.
	 */
	public HttpResult resetPWDByEmail(String email){
		HashMap<String, String>params = new HashMap<String, String>();
		params.put("email", email);
		return HttpUtilSimple.post(SERVER_ADDRESS + "/skyapi/user/password/reset-by-email" + HttpUtilSimple.getQueryString(), params);
	}
	
	public HttpResult verifyCaptcha(String mobile_email, String captcha){
		HashMap<String, String>params = new HashMap<String, String>();
		params.put("mobile_email", mobile_email);
		params.put("captcha", captcha);
		return HttpUtilSimple.post(SERVER_ADDRESS + "/skyapi/common/validate-captcha" + HttpUtilSimple.getQueryString(), params);
	}
	
	/**
	 * The number goes in the mobile_email field, so an email address can be passed here too.
	 */
	public HttpResult getCaptcha(String num){
		HashMap<String, String>params = new HashMap<String, String>();
		params.put("mobile_email", num);
		return HttpUtilSimple.post(SERVER_ADDRESS + "/skyapi/common/captcha" + HttpUtilSimple.getQueryString(), params);
	}
	
	/**
	 * Asks whether a phone number or email can still be registered; the HttpResult is returned
	 * unparsed.
	 */
	public HttpResult checkRegister(String numOrEmail){
		HashMap<String, String>params = new HashMap<String, String>();
		params.put("mobile_email", numOrEmail);
		return HttpUtilSimple.post(SERVER_ADDRESS + "/skyapi/user/can-register" + HttpUtilSimple.getQueryString(), params);
	}
	
	/**
	 * Logs in first, then posts the token in the form body, not in the query string as upDate
	 * does.
	 */
	public HttpResult bindEmail(String user, String pwd, String email){
		HttpResult result = getToken(user, pwd);
		if(result == null || result.httpStatus!= 200) return result;
		String access_token = null;
		JSONObject loginResultGet = null;
		try {
			loginResultGet = new JSONObject(result.result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(loginResultGet != null){
			try {
				access_token = loginResultGet.getString("access_token");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(access_token != null){
				Map<String, String> params = new HashMap<String, String>();
				params.put("access_token", access_token);
				params.put("email", email);
				result = HttpUtilSimple.post(SERVER_ADDRESS + "/api/user/bind/email", params);
			}
		}
		return result;
	}
	
	/**
	 * 更换手机号或邮箱
	 * @param user：新的邮箱或手机
	 * @param pwd：密码
	 * @param captcha ：验证码
	 * @param access_token
	 * @return
	 */
	public HttpResult rebindMobileOrEmail(String user, String pwd, String captcha, String access_token){
		// Unlike the other binding methods, this one does not log in; it uses the token the caller
		// supplies.
		HttpResult result = null;
		Map<String, String> params = new HashMap<String, String>();
		params.put("access_token", access_token);
		params.put("mobile_email", user);
		params.put("password", pwd);
		params.put("captcha", captcha);
		result = HttpUtilSimple.post(SERVER_ADDRESS + "/api/user/update-mobile-or-email", params);
		return result;
	}
	
	/**
	 * One region entry from the region endpoint; parentId links it to the region one level up.
	 */
	public static class WebLocation{
		public String title;
		public int regionId;
		public String code;
		public int parentId;
		public int displayOrder;
		
		public WebLocation(){}
		
		/**
		 * Each key is read separately, so a missing key leaves that field null or 0 and does not
		 * stop the others. A null object gives an all-default entry.
		 */
		public WebLocation(JSONObject jo){
			if(jo != null){
				try {
					title = jo.getString("title");
				} catch (JSONException e) {e.printStackTrace();}
				try {
					regionId = jo.getInt("region_id");
				} catch (JSONException e) {e.printStackTrace();}
				try {
					code = jo.getString("code");
				} catch (JSONException e) {e.printStackTrace();}
				try {
					parentId = jo.getInt("parent_id");
				} catch (JSONException e) {e.printStackTrace();}
				try {
					displayOrder = jo.getInt("display_order");
				} catch (JSONException e) {e.printStackTrace();}
			}
		}

		/** The name the region wheels show. */
		@Override
		public String toString() {
			return title;
		}
	}
	
	/**
	 * Lists the regions under id via GET region/{id}. The body must be a JSON array. A non-200
	 * status or an unreadable body gives an empty list, never null, and elements that are not
	 * objects are skipped.
	 */
	public List<WebLocation> getLocation(int id){
		List<WebLocation> list = new ArrayList<WebLocation>();
		HttpResult result = HttpUtilSimple.get(SERVER_ADDRESS + "/skyapi/common/region/" + id + HttpUtilSimple.getQueryString(), null);
		if(result != null && result.httpStatus == 200){
			JSONArray ja = null;
			try {
				ja = new JSONArray(result.result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(ja != null){
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = null;
					try {
						jo = ja.getJSONObject(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(jo != null){
						list.add(new WebLocation(jo));
					}
				}
			}
		}
		return list;
	}
	
	/**
	 * Logs in, then posts the new number with its captcha under the freshly issued token.
	 */
	public HttpResult bindPhone(String user, String pwd, String captcha, String phoneNO){
		HttpResult result = getToken(user, pwd);
		if(result == null || result.httpStatus!= 200) return result;
		String access_token_new = null;
		JSONObject loginResultGet = null;
		try {
			loginResultGet = new JSONObject(result.result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(loginResultGet != null){
			try {
				access_token_new = loginResultGet.getString("access_token");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(access_token_new != null){
				Map<String, String> params = new HashMap<String, String>();
				params.put("access_token", access_token_new);
				params.put("mobile", phoneNO);
				params.put("captcha", captcha);
				result = HttpUtilSimple.post(SERVER_ADDRESS + "/api/user/bind/mobile", params);
			}
		}
		return result;
	}
	
	/**
	 * Reuses the login HttpResult object, so on success its status and body are overwritten by the
	 * upload reply.
	 */
	public HttpResult updatePhoto(String user, String pwd, File file){
		HttpResult result = getToken(user, pwd);
		if(result == null || result.httpStatus != 200) return result;
		// stays an error status unless the upload gets a response
		result.httpStatus = 400;
		String access_token = null;
		JSONObject loginResultGet = null;
		try {
			loginResultGet = new JSONObject(result.result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(loginResultGet != null){
			try {
				access_token = loginResultGet.getString("access_token");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(access_token != null){
				// A new client for each upload; its connection manager is shut down after the
				// reply is read so no connections stay open.
				HttpClient client = new DefaultHttpClient();  
				// The file part is labelled with the MIME type multipart/form-data.
				FileBody body = new FileBody(file, "multipart/form-data");
				StringBody sb = null;
				try {
					sb = new StringBody(access_token);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				MultipartEntity entity = new MultipartEntity();  
				// If the token text cannot be encoded, the upload is sent without it.
				if(sb != null) entity.addPart("access_token", sb); 
				entity.addPart("avatar", body);  
				HttpResponse response = null;
				try {
					HttpPost httpPost = new HttpPost(SERVER_ADDRESS + "/api/user/avatar");
			        httpPost.setEntity(entity);
			        response = client.execute(httpPost);  
				} catch (Exception e) {}
		        if(response != null){
		        	result.httpStatus = response.getStatusLine().getStatusCode();
		        	try {
						// The reply body is decoded as UTF-8. If reading it fails, the status is
						// already updated but the body keeps the login JSON.
						result.result = EntityUtils.toString(response.getEntity(), "utf-8");
					} catch (ParseException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
		        }
		        client.getConnectionManager().shutdown();
			}
		}
		return result;
	}
}
