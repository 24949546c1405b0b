package com.file;

import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SFclass {
	/**
	 * Set by init; save reads it, so init must run before save.
	 */
	static Context appContext;

	// Extracts the asset archive only if it has not been extracted for this mode yet
	public static void init(Context context, String file, int mode) {
		appContext = context;
		// One flag per mode, e.g. key "ccboolean2" for mode 2, so each target extracts on its own.
		boolean extracted = PreferenceManager
				.getDefaultSharedPreferences(appContext).getBoolean(
						"ccboolean" + mode, false);
		Log.d("coins", "bl==" + extracted);
		if (!extracted) {
			Log.d("coins", "begin");
			unZip(context, file, "", mode);
		}
	}

	public static void save(int mode) {
		PreferenceManager.getDefaultSharedPreferences(appContext).edit()
				.putBoolean("ccboolean" + mode, true).commit();
		Log.i("coins", "save success");
	}

	// mode 1: external storage root, 2: obb dir, 3: data dir, otherwise the app's private dir
	public static final void unZip(Context context, String file,
			String subDir, int mode) {
		File targetDir;
		if (mode == 1) {
			targetDir = Environment.getExternalStorageDirectory();
		} else if (mode == 2) {
			targetDir = new File(Environment.getExternalStorageDirectory(),
					"Android/obb/" + context.getPackageName());
		} else if (mode == 3) {
			targetDir = new File(Environment.getExternalStorageDirectory(),
					"Android/data/" + context.getPackageName());
		} else {
			targetDir = context.getFilesDir().getParentFile();
		}

		// Null or empty subDir extracts straight into the mode's directory.
		if (!TextUtils.isEmpty(subDir))
			targetDir = new File(targetDir, subDir);
		try (ZipInputStream is = new ZipInputStream(context.getAssets().open(file))) {
			int BUFFER = 1048576;

			ZipEntry entry;
			while ((entry = is.getNextEntry()) != null) {

				// Entry names resolve under targetDir, so "a/b.txt" becomes targetDir/a/b.txt.
				File entryFile = new File(targetDir, entry.getName());
				if (entry.isDirectory()) {
					if (!entryFile.exists()) {
						entryFile.mkdirs();
					}
				} else {

					if (!entryFile.getParentFile().exists()) {
						entryFile.getParentFile().mkdirs();
					}
					int count;
					byte data[] = new byte[BUFFER];
					try (FileOutputStream fos = new FileOutputStream(entryFile);
							BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER)) {
						// -1 marks the end of the current entry, not the whole archive.
						while ((count = is.read(data, 0, BUFFER)) != -1) {
							dest.write(data, 0, count);
						}
					}

				}
			}
			// Only a whole extraction sets the flag; a failure leaves it unset, so the next init
			// extracts again.
			save(mode);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
