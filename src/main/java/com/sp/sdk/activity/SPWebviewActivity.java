/*
 * Hosts the SDK's web pages in a WebView, registers a JSMethod bridge under the name given by the
 * launching intent, and reacts to broadcasts from those pages. A cancel broadcast reports login
 * failure 202 to MasterAPI's login callback, and so does going Back from a URL that contains the
 * login path. A registration broadcast first saves a screenshot of the page as a PNG in external
 * storage so the user keeps the account details, then passes the result back to the page through
 * callPage.
 */
package com.sp.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.logic.JSMethod;
import com.sp.sdk.utils.XResourceUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SPWebviewActivity extends WebViewActivity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setJSMethod() {
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		// The JavaScript object name comes from the launching intent's "Javascript_Interface"
		// extra, so the launcher and the page must agree on it.
		String interfaceName = getIntent().getStringExtra("Javascript_Interface");
		mWebView.addJavascriptInterface(new JSMethod(this), interfaceName);
	}

	@Override
	public void onBroadcastReceiver(Intent intent) {
		
		if (intent != null) {
			String type = intent.getStringExtra("type");
			
			if ("cancel_play".equals(type)) {
				
				// Closing the page this way counts as a failed login with code 202 for whoever
				// started it.
				if (MasterAPI.getInstance().getLoginCallback() != null) {
					MasterAPI.getInstance().getLoginCallback().onFailure(202);
				}
				SPWebviewActivity.this.finish();
				
			} else if ("h5_result_register".equals(type)) {
				final String methodName = intent.getStringExtra("methodName");
				final String resultStr = intent.getStringExtra("resultStr");
				// 网页注册之后保存账号信息
				String username = intent.getStringExtra("username");
				// The screenshot is taken synchronously, before the result is handed back to the
				// page.
				saveAccountPic(username);
				// callPage is posted to the WebView's queue, so the JavaScript call runs on the UI
				// thread after the current work finishes.
				mWebView.post(new Runnable() {
					
					@Override
					public void run() {
						callPage(methodName, resultStr);
					}
				});
			}
		}
	}
	
	/**
	 * 截图保存账号信息
	 */
	private void saveAccountPic(String username){
		// 获得窗口尺寸  
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);  
        // The bitmap uses the full display size, not the size of the view being drawn.
        int width = wm.getDefaultDisplay().getWidth();  
        int height = wm.getDefaultDisplay().getHeight();  
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");// 设置日期格式   
		String date = dateFormat.format(new Date(System.currentTimeMillis())); // new Date()为获取当前系统时间
		
		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/DCIM/SPGAME";
		File f = new File(path);
		// mkdir creates only the last directory; if DCIM is missing it fails, the second exists
		// check is false, and the file goes to the storage root instead.
		if (!f.exists()) {
			f.mkdir();
		}
		String filepath = "";
		if (f.exists()) {
			// The name has the form sp_<username>_<14-digit timestamp>.png, so two registrations
			// overwrite each other only if they fall in the same second.
			filepath = Environment.getExternalStorageDirectory().getAbsolutePath() 
					+ "/DCIM/SPGAME/" + "sp_" + username + "_" + date + ".png";
		} else {
			filepath = Environment.getExternalStorageDirectory().getAbsolutePath()
					+"/sp_" + username + "_" + date + ".png";
		}
		View view = findViewById(XResourceUtil.getId(SPWebviewActivity.this, "sp_webvew_background"));
		
		//创建位图
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);  
        //创建画布  
        Canvas canvas = new Canvas(bitmap);  
        //将视图绘制到画布上  
        view.draw(canvas);  
        
        //创建文件输出流
		File file = new File(filepath);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(this, "注册成功,但是账号图片保存失败！无法找到该路径,请确认手机中是否有插入SD卡!", Toast.LENGTH_SHORT).show();
			// Without a stream nothing can be written, so the method stops after the toast.
			return;
		}
		//输出到文件
		if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
			Toast.makeText(this, "注册成功！账号信息截图已保存到相册中，账号丢失可以查看截图找回，请妥善保管!", Toast.LENGTH_SHORT).show();
		} else{
			Toast.makeText(this, "注册成功,但是账号图片保存失败！请在设置里面检查是否允许本游戏获取存储权限!", Toast.LENGTH_SHORT).show();
		}
		try {
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// super runs first; failure 202 is then reported only when the current URL contains
		// Constant.LOGIN and a login callback is set.
		super.onBackPressed();
		if (!TextUtils.isEmpty(mWebView.getUrl()) 
				&& mWebView.getUrl().contains(Constant.LOGIN) 
				&& MasterAPI.getInstance().getLoginCallback() != null) {
			MasterAPI.getInstance().getLoginCallback().onFailure(202);
		}
	}


	@Override
	protected void loadViewLayout() {
		setContentView(XResourceUtil.getLayoutId(this, "sp_webview_common"));
	}
}
