/*
 * Full-screen splash: reads orientation and image name from the launching intent, shows the image
 * cropped to fill, and finishes itself after 2000 ms.
 */
package com.sp.sdk.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.sp.sdk.utils.XResourceUtil;

/**
 * 闪屏页, 约2秒后自动关闭
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra gives 0, which matches neither branch, so the orientation is left
		// unchanged.
		int orientation = getIntent().getIntExtra("orientation", 0);
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		ImageView image = new ImageView(this);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image.setImageResource(XResourceUtil.getDrawableId(this, getIntent().getStringExtra("splashImgName")));
		setContentView(image);
		// Posted on the main looper, so finish runs on the UI thread once the delay has passed.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 2000);
	}
}
