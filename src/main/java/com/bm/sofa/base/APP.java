/*
 * Application class that builds, once at process start, the static intent every screen uses to
 * start BluetoothService, and asks FileUtil to create its files. The screen size fields start at
 * zero.
 */
package com.bm.sofa.base;

import android.app.Application;
import android.content.Intent;

import com.bm.sofa.service.BluetoothService;
import com.bm.sofa.util.FileUtil;

public class APP extends Application {
	/**
	 * 屏幕宽高
	 */
	public static int SCREEN_WIDHT = 0;
	public static int SCREEN_HEIGHT = 0;

	public static Intent BLUETOOTH_SERVICE_INTENT = null;
	public static boolean showToast = true;

	@Override
	public void onCreate() {
		super.onCreate();
		// 创建蓝牙服务去管理所有按钮的动作逻辑
		BLUETOOTH_SERVICE_INTENT = new Intent(this, BluetoothService.class);
		FileUtil.getInstance().createFiles(null);
	}
}
