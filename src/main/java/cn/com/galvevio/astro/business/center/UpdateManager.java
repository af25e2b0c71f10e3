/*
 * Builds and shows one update dialog for a VersionInfo. The install button starts UpdateService
 * with the VersionInfo as the "versionInfo" extra; "later" appears only for unforced versions.
 */
package cn.com.galvevio.astro.business.center;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import cn.com.galvevio.astro.bean.VersionInfo;
import cn.com.galvevio.astro.service.UpdateService;

/**
 * 升级对话框: asks whether to install the new version and starts UpdateService.
 */
public class UpdateManager {

	private Context context;
	private VersionInfo versionInfo;

	public UpdateManager(Context context, VersionInfo versionInfo) {
		this.context = context;
		this.versionInfo = versionInfo;
	}

	/**
	 * A forced version (isForce 1) offers no "later"; "later" after the notification postpones
	 * this version.
	 */
	public void checkUpdateInfo(final boolean fromNotify) {
		boolean isForce = versionInfo.isForce == 1;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("发现新版本");
		builder.setMessage("版本号： " + versionInfo.version + "，是否立即更新？");
		// A forced update cannot be dismissed with back either, so the install button is the only
		// way out.
		builder.setCancelable(!isForce);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(context, UpdateService.class);
				intent.putExtra("versionInfo", versionInfo);
				context.startService(intent);
			}
		});
		if (!isForce) {
			builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Postponing is recorded only when the dialog came from the notification;
					// "later" from anywhere else just closes it.
					if (fromNotify) {
						AppCenter.delayVersionUpdate(context, versionInfo.version);
					}
				}
			});
		}
		builder.show();
	}
}
