/*
 * Sets up the app process: it stores itself as a static Context, builds the widget refresh action
 * from the package name, and starts logging, toasts and crash handling on a new background thread.
 * Because of that thread, those tools are ready only some time after onCreate returns. getCacheDir
 * is overridden to prefer external cache storage.
 */
package com.ralsadex.widget;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;

import butterknife.ButterKnife;

import com.orhanobut.logger.LogLevel;
import com.orhanobut.logger.Logger;
import com.ralsadex.mvp.utils.ToastUtils;
import com.ralsadex.widget.appwidget.BaseWidgetProvider;
import com.ralsadex.widget.data.bizz.RxHelper;
import com.ralsadex.widget.utils.CrashHandler;

import java.io.File;
import java.util.concurrent.Callable;

import rx.schedulers.Schedulers;

public class BaseApplication extends Application {

	private static BaseApplication instance;

	@Override
	public void onCreate () {
		super.onCreate();
		// Built from the package name at runtime. MainActivity sends this action to refresh the
		// widgets, so it must be set before any such broadcast.
		BaseWidgetProvider.ACTION_REFRESH_DATA = this.getPackageName() + ".widget.APPWIDGET_UPDATE";
		instance = this;
		initAppAll();

	}

	@Override
	public File getCacheDir () {
		File cacheDir;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			cacheDir = getStorageFile();
		} else {
			cacheDir = getStorageFile();
		}
		if (cacheDir == null) {
			cacheDir = super.getCacheDir();
		}
		return cacheDir;
	}

	private void initAppAll () {

		// Nothing waits on this work, so onCreate returns before the dev tools are set up.
		RxHelper.makeObservable(new Callable<Void>() {
			@Override
			public Void call () throws Exception {
				init();
				initDevTools();
				return null;
			}
		}).subscribeOn(Schedulers.newThread()).subscribe();
	}

	private void init () {

	}

	/**
	 * 初始化一些开发调试工具,上线前记得屏蔽
	 */
	private void initDevTools () {
		Logger.init().setLogLevel(BuildConfig.DEBUG ? LogLevel.FULL : LogLevel.NONE);

		ButterKnife.setDebug(BuildConfig.DEBUG);

		ToastUtils.register(this);

		CrashHandler.init(new CrashHandler(getApplicationContext()));

	}

	private File getStorageFile () {
		File cacheDir;
		// External cache is used only when it exists and storage is mounted. super.getCacheDir is
		// called here instead of getCacheDir, so the call does not loop back into the override.
		if (getApplicationContext().getExternalCacheDir() != null && isExistSDCard()) {
			cacheDir = getApplicationContext().getExternalCacheDir();
		} else {
			cacheDir = super.getCacheDir();
		}
		return cacheDir;
	}


	/**
	 * 判断SDCard是否存在 [当没有外挂SD卡时，内置ROM也被识别为存在sd卡]
	 */
	private boolean isExistSDCard () {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}


	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void enabledStrictMode () {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy.Builder builder = new StrictMode.ThreadPolicy.Builder().detectAll();
			StrictMode.setThreadPolicy(builder.penaltyLog().penaltyDeath().build());
		}
	}

	/**
	 * Returns null if called before onCreate has run.
	 */
	public static Context getContext () {
		return instance;
	}

}
