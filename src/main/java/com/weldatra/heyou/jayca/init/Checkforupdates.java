/*
 * Checks a server config for a newer app version and reports the outcome to a caller. init must
 * run first: it stores the activity and the callback and prepares an apk folder. start then
 * fetches the short config on a worker thread and hands its decoded text to handleData on the UI
 * thread. handleData saves the notice and index fields, then calls onSuccess, calls onFail or
 * shows an update dialog with download links.
 */
package com.weldatra.heyou.jayca.init;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.weldatra.heyou.jayca.R;
import com.privelin.Mytool;
import com.privelin.RequestUtils;
import com.privelin.TransferConfiguration;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class Checkforupdates {
	private static volatile Checkforupdates instance = null;

	/**
	 * Lazily creates the single shared instance. The method is synchronized, so two threads cannot
	 * both create one.
	 */
	public static synchronized Checkforupdates getInstance() {// 单例模式
		if (instance == null) {
			instance = new Checkforupdates();
		}
		return instance;
	}

	/**
	 * Local version, compared with the config's version field. A remote value above it counts as
	 * an update.
	 */
	private int versioncode = 25;// 当前版本号

	public String dexPathMd5;
	public static String ysindex;
	public static String mhindex;
	public String notice;

	/**
	 * Fetches the short or long config, trying the backup path when the main path yields null, and
	 * throws if both do.
	 */
	public byte[] getOscsBytes(boolean isShort) throws Exception {
		byte[] bs;
		if (isShort) {
			bs = RequestUtils.getInstance().GetBytes(TransferConfiguration.ServerHost + "/update/short/config", null);
			if (bs == null) {
				bs = RequestUtils.getInstance().GetBytes(TransferConfiguration.ServerHost + "/update/backup/short/config", null);
			}
		} else {
			bs = RequestUtils.getInstance().GetBytes(TransferConfiguration.ServerHost + "/update/long/config", null);
			if (bs == null) {
				bs = RequestUtils.getInstance().GetBytes(TransferConfiguration.ServerHost + "/update/backup/long/config", null);
			}
		}
		if (bs == null) {
			throw new Exception("null");
		}
		return bs;
	}

	private Activity activity;
	private CallBack callBack;

	public interface CallBack {
		void onSuccess();

		void onFail();
	}

	private String apkPath;

	public void init(Activity function, CallBack callBack) {
		activity = function;
		this.callBack = callBack;
		// Uses the external cache directory by default (the internal files directory when it is
		// unavailable) and the app's internal files directory on
		// API 26 and above. Every file in that folder is deleted on each init.
		File extCache = activity.getApplicationContext().getExternalCacheDir();
		apkPath = (extCache != null ? extCache : activity.getApplicationContext().getFilesDir()).getAbsolutePath() + "/apks";

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// 8.0以上
			apkPath = activity.getApplicationContext().getFilesDir().getAbsolutePath() + "/apks";
		}
		File uhost = new File(apkPath);
		if (!uhost.exists()) {
			uhost.mkdirs();
		}

		// listFiles returns null when the folder cannot be read, hence the check before iterating.
		if (uhost.listFiles() != null && uhost.listFiles().length > 0) {
			for (File file : uhost.listFiles()) {
				if (file.exists()) {
					file.delete();
				}
			}
		}
	}

	public void start() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] bs = null;
				// Any fetch or processing failure leaves bs null. new String then throws, so json
				// stays null and handleData reports onFail.
				try {
					bs = Mytool.operation(getOscsBytes(true));
				} catch (Exception e) {
				}
				// Returns silently if init was never called, so no callback runs.
				if (callBack == null || activity == null) {
					return;
				}
				String s = null;
				try {
					s = new String(bs, StandardCharsets.UTF_8);
				} catch (Exception e) {
				}
				final String json = s;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						handleData(json);
					}
				});

			}
		}).start();
	}

	@SuppressLint("SetTextI18n")
	private void handleData(String json) {
		// Text under 10 characters, including null, is rejected before parsing.
		if (json == null || json.length() < 10) {
			if (callBack == null || activity == null) {
				return;
			}
			callBack.onFail();
			return;
		}
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);
		} catch (Exception e) {
			e.printStackTrace();
			Mytool.logs(e.toString());
			if (activity == null || callBack == null) {
				return;
			}
			callBack.onFail();
			return;
		}

		String version = jsonObject.optString("version");
		// These fields, two of them static, are stored even when the version later turns out to be
		// invalid.
		notice = jsonObject.optString("notice");
		dexPathMd5 = jsonObject.optString("dexPathMd5");
		ysindex = jsonObject.optString("ysindex");
		mhindex = jsonObject.optString("mhindex");

		TransferConfiguration.xianluDate = jsonObject.optString("xianluDate");

		int remoteVersion;
		try {
			// A missing version comes back from optString as an empty string and fails here,
			// ending in onFail.
			remoteVersion = Integer.parseInt(version);
		} catch (NumberFormatException e) {
			if (activity == null || callBack == null) {
				return;
			}
			callBack.onFail();
			return;
		}

		// Example: a remote 26 against 25 opens the update dialog and neither callback runs. A
		// remote 25 or lower calls onSuccess.
		if (remoteVersion > versioncode) {// 有新版本
			if (activity == null || callBack == null) {
				return;
			}
			gengxin(jsonObject.optString("downMain"), jsonObject.optString("downBackup"), jsonObject.optString("updatecontent"));
		} else {
			if (activity == null || callBack == null) {
				return;
			}
			callBack.onSuccess();// 不需要更新
		}

	}

	private void gengxin(final String downMain, final String downBackup, String updatecontent) {
		// The dialog cannot be cancelled, and neither button dismisses it. Each button opens its
		// link in whatever app handles ACTION_VIEW.
		@SuppressLint("RestrictedApi") final AlertDialog dialog = new AlertDialog.Builder(activity).create();
		dialog.setTitle("软件更新");

		dialog.setCancelable(false);
		View view = LayoutInflater.from(activity).inflate(R.layout.updatelayout, null);

		view.findViewById(R.id.yknumber_progress_bar).setVisibility(View.GONE);

		view.findViewById(R.id.zaixian).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse(downMain);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				activity.startActivity(intent);
			}
		});

		view.findViewById(R.id.wangpan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse(downBackup);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				activity.startActivity(intent);
			}
		});

		((TextView) view.findViewById(R.id.TextView)).setText("有新的版本需要更新，如果主线更新网盘内没有文件或文件下载失败，请使用备用更新，如果安装失败，请卸载删除掉旧版本再安装\n\n更新描述如下：" + updatecontent);

		dialog.setView(view);
		dialog.show();

	}

}
