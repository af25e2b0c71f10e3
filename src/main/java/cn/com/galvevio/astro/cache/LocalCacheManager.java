package cn.com.galvevio.astro.cache;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 本地存储目录: the app's folder on external storage, as LogManager chooses it, else the cache
 * dir.
 */
public class LocalCacheManager {

	private Context context;

	public LocalCacheManager(Context context) {
		this.context = context;
	}

	public File getDestDir() {
		File sdDir = Environment.getExternalStorageDirectory();
		if (sdDir.exists()) {
			File entDir = new File(sdDir.getPath() + File.separator + "sina" + File.separator + "sinaAstro");
			if (!entDir.exists() || !entDir.isDirectory()) {
				entDir.mkdirs();
			}
			return entDir;
		}
		return context.getCacheDir();
	}
}
