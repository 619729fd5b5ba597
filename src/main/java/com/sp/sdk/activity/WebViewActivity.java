/*
 * Base for the SDK's web pages. onCreate lets the subclass set the layout, finds sp_webview,
 * enables JavaScript, installs the JS bridge, registers a receiver for action_js_callback_result,
 * then loads the intent's url. It uses a GET, or a form POST when postData is given. The receiver
 * switches on the type extra to close or go back, copy page cookies to OkHttp, store a Referer,
 * show a toast, or hand a result back to the page, and always ends by calling the subclass hook.
 */
package com.sp.sdk.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sp.sdk.http.OkHttp;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XResourceUtil;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * 网页基类: 加载页面, 接收JSMethod发出的广播
 */
public abstract class WebViewActivity extends Activity {

	protected WebView mWebView;
	/**
	 * Set by a wx_referer broadcast; once non-empty, every link the page follows is reloaded with
	 * it as the Referer header.
	 */
	private String mReferer;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String type = intent.getStringExtra("type");
			if ("close_page".equals(type)) {
				finish();
			} else if ("back_page".equals(type)) {
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					finish();
				}
			} else if ("syncCookies".equals(type)) {
				syncCookies();
			} else if ("wx_referer".equals(type)) {
				mReferer = intent.getStringExtra("referer");
			} else if ("idcard_verify".equals(type)) {
				ToastUtils.toastLong(WebViewActivity.this, intent.getStringExtra("msg"));
			} else if ("h5_result".equals(type)) {
				callPage(intent.getStringExtra("methodName"), intent.getStringExtra("resultStr"));
			}
			// Runs for every broadcast, including types already handled above.
			onBroadcastReceiver(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before findViewById, or the WebView is not yet in the content view.
		loadViewLayout();
		mWebView = findViewById(XResourceUtil.getId(this, "sp_webview"));
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (TextUtils.isEmpty(mReferer)) {
					return false;
				}
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Referer", mReferer);
				view.loadUrl(url, headers);
				// true tells the WebView this activity loaded the url itself.
				return true;
			}
		});
		setJSMethod();
		// Registered before the page loads so nothing it sends is missed; onDestroy unregisters
		// it.
		registerReceiver(mReceiver, new IntentFilter("action_js_callback_result"));
		String url = getIntent().getStringExtra("url");
		String postData = getIntent().getStringExtra("postData");
		if (TextUtils.isEmpty(postData)) {
			mWebView.loadUrl(url);
			return;
		}
		// postData的键值作为表单提交
		try {
			JSONObject json = new JSONObject(postData);
			StringBuilder form = new StringBuilder();
			for (Iterator<String> it = json.keys(); it.hasNext(); ) {
				String key = it.next();
				if (form.length() > 0) {
					form.append('&');
				}
				// Example: {"a":"1 2","b":"x&y"} becomes a=1+2&b=x%26y, in the JSONObject's key
				// order; optString turns non-string values into text.
				form.append(URLEncoder.encode(key, "UTF-8")).append('=')
						.append(URLEncoder.encode(json.optString(key), "UTF-8"));
			}
			mWebView.postUrl(url, form.toString().getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 把结果交给网页的JS回调methodName
	 */
	protected void callPage(String methodName, String resultStr) {
		// escape the result so it stays inside the single-quoted JS string
		String safeResult = resultStr == null ? null
				: resultStr.replace("\\", "\\\\").replace("'", "\\'")
						.replace("\n", "\\n").replace("\r", "\\r");
		// Example: methodName onLogin with result it's loads javascript:onLogin('it\'s').
		mWebView.loadUrl("javascript:" + methodName + "('" + safeResult + "')");
	}

	/**
	 * 把网页的cookie同步给SDK的网络请求
	 */
	private void syncCookies() {
		String url = mWebView.getUrl();
		HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
		// Cookies come back as one string such as a=1; b=2, split below on semicolons.
		String cookies = CookieManager.getInstance().getCookie(url);
		if (httpUrl == null || cookies == null) {
			return;
		}
		List<Cookie> list = new ArrayList<Cookie>();
		for (String part : cookies.split(";")) {
			// Cookie.parse returns null for a part it cannot read, and that part is skipped.
			Cookie cookie = Cookie.parse(httpUrl, part.trim());
			if (cookie != null) {
				list.add(cookie);
			}
		}
		// Hands the parsed cookies to OkHttp's cookie jar under the page's current url.
		OkHttp.getInstance(this).getClient().cookieJar().saveFromResponse(httpUrl, list);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	public abstract void setJSMethod();

	public abstract void onBroadcastReceiver(Intent intent);

	protected abstract void loadViewLayout();
}
