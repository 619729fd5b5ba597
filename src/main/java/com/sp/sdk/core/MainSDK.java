/*
 * Loads plugin_config.properties from assets into a static map that MainController.init reads
 * later. It stores the channel API in the controller and starts outside services: the X5 web
 * environment, TeaAgent analytics when sp_channel contains "jrtt", and Bugly crash reporting. init
 * must run before MainController.onCreate.
 */
package com.sp.sdk.core;

import android.content.Context;
import android.util.Log;

import com.sp.sdk.master.IChannelAPI;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.XDevicesUtil;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;

import java.util.Map;

public class MainSDK {
	private static Map<String, String> assetPropConfig;
	/**
	 * Once set to 1 by init, it is never reset in the process. getJrttType exposes it.
	 */
	private static int jrttStatus = 0;// 0不是，1是

	public static void init(Context context, IChannelAPI channelApi) {
		MainController.getInstance().setChannelAPI(channelApi);
		QbSdk.initX5Environment(context, new QbSdk.PreInitCallback() {
			@Override
			public void onViewInitFinished(boolean b) {
				// x5内核初始化完成的回调，为true表示x5内核加载成功
				Log.d("SPSDK", " x5内核加载是否成功 " + b);
			}

			@Override
			public void onCoreInitFinished() {
			}
		});
		assetPropConfig = CommonUtil.getAssetPropConfig(context,
				"plugin_config.properties");
		if (null == assetPropConfig) {
			throw new RuntimeException(
					"文件'plugin_config.properties'未找到,请添加该文件至Assets目录下");
		}
		String channel = assetPropConfig.get("sp_channel");
		// sp_channel must be present in the properties file; a missing key makes get return null
		// and this call throw.
		if (channel.contains("jrtt")) {
			jrttStatus = 1;
		}
		if (jrttStatus == 1) {
			// teaagent_appid must be a decimal integer, or parseInt throws. teaagent_channel is
			// passed through as given.
			TeaAgent.init(TeaConfigBuilder.create(context)
					.setAppName(CommonUtil.getAppName(context))
					.setChannel(assetPropConfig.get("teaagent_channel")) /* 渠道名 */
					.setAid(Integer.parseInt(assetPropConfig
							.get("teaagent_appid"))) // 应用在头条后台编号，需用Int类型
					.createTeaConfig());
		}

		initBugly(context, assetPropConfig.get("bugly_id"));
	}

	public static Map<String, String> getAssetPropConfig() {
		return assetPropConfig;
	}

	public static int getJrttType() {
		return jrttStatus;
	}

	private static void initBugly(Context context, String appId) {
		/**** Bugly SDK初始化 ****/
		// 获取当前包名
		String packageName = context.getPackageName();
		// 获取当前进程名
		String processName = XDevicesUtil.getAppProcessName(context);
		CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
		strategy.setAppPackageName(packageName);
		strategy.setAppVersion(XDeviceManager.getVersionName(context));
		// 设置是否为上报进程
		strategy.setUploadProcess(processName == null || processName.equals(packageName));
		// The third argument is Bugly's debug flag, which is off here. appId comes from bugly_id
		// in the properties file.
		CrashReport.initCrashReport(context, appId, false, strategy);
	}

}
