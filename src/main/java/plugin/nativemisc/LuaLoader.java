/*
 * Exposes a Lua module of Android device queries and actions, each backed by a helper that reads
 * its arguments from the LuaState stack, reaches the platform through the activity returned by
 * TPNEnvironment, and pushes its results back. invoke builds the table of named functions that Lua
 * code sees. saveToGallery can defer its work: on API 23 and later, without write permission, it
 * registers a listener, requests the permission, and writes the image only once that listener is
 * told the permission was granted. Success or failure is reported to an optional Lua callback.
 * showActivityPopup shares text and an optional image, copying the image into the cache directory
 * and exposing it through a FileProvider URI.
 */
package plugin.nativemisc;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Keep;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;

import br.com.draderex.tpnlibrary.TPNEnvironment;
import br.com.draderex.tpnlibrary.TPNPermissionListener;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaRuntimeException;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.ModuleFunction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import org.love2d.android.GameActivity;
import org.love2d.android.LuaCallback;

// @def plugin.nativemisc
@SuppressWarnings("WeakerAccess")
public class LuaLoader implements JavaFunction {
	@Override
	@Keep
	public int invoke(LuaState L) {
		// The names here are the keys Lua code calls on the module table, and each wrapper returns
		// the number of results it left on the Lua stack.
		ModuleFunction[] moduleFunctions = {
				new ModuleFunction("getDeviceModel", new JavaFunction() {
					@Override
					public int invoke(LuaState L) {
						L.pushString(getAndroidModel());
						return 1;
					}
				}),
				new ModuleFunction("getAndroidApiLevel", new JavaFunction() {
					@Override
					public int invoke(LuaState L) {
						L.pushInteger(getAndroidApiLevel());
						return 1;
					}
				}),
				new ModuleFunction("saveToGallery", new JavaFunction() {
					@Override
					public int invoke(LuaState L) {
						return saveToGallery(L);
					}
				}),
				new ModuleFunction("getDeviceLanguage", new JavaFunction() {
					@Override
					public int invoke(LuaState L) {
						return getDeviceLanguage(L);
					}
				}),
				new ModuleFunction("showActivityPopup", new JavaFunction() {
					@Override
					public int invoke(LuaState L) {
						return showActivityPopup(L);
					}
				}),
				new ModuleFunction("hasAppInstalled", new JavaFunction() {
					@Override
					public int invoke(LuaState L) {
						return hasAppInstalled(L);
					}
				}),
				new ModuleFunction("getDeviceMemoryTotal", new JavaFunction() {
					@Override
					public int invoke(LuaState L) {
						return getDeviceMemoryTotal(L);
					}
				}),
				new ModuleFunction("getBannerHeight", new JavaFunction() {
					@Override
					public int invoke(LuaState L) {
						return getBannerHeight(L);
					}
				})
		};
		return L.pushModuleTable(moduleFunctions);
	}

	// @api plugin.nativemisc.getBannerHeight
	// @label Get AdMob banner height
	// @desc Calculate the height in pixels of an AdMob banner from the screen height in dp
	private int getBannerHeight(LuaState L) {
		GameActivity activity = TPNEnvironment.getActivity();
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		float density = dm.density;
		// Converts the screen height to dp. For example, 1920 px at density 3.0 gives 640 dp,
		// which falls in the 50 dp tier, so 150 px is pushed.
		float dpHeight = dm.heightPixels / density;
		float desiredHeight;
		// The tiers are 32 dp up to 400 dp of screen, 50 dp up to 720 dp, and 90 dp above that;
		// the chosen dp value is scaled back to pixels by density.
		if (dpHeight <= 400)
			desiredHeight = 32;
		else if (dpHeight <= 720)
			desiredHeight = 50;
		else desiredHeight = 90;
		float bannerHeight = desiredHeight * density;
		L.pushNumber(bannerHeight);
		return 1;
	}

	// @api plugin.nativemisc.getDeviceMemoryTotal
	// @label Get total device memory
	// @retval memory:number Device full memory
	// @desc Retrieve the total number of device memory (android 16+)
	private int getDeviceMemoryTotal(LuaState L) {
		// totalMem is read only from API 16 on; on older devices nothing is pushed, so the Lua
		// call yields no value.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			GameActivity activity = TPNEnvironment.getActivity();
			ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
			activityManager.getMemoryInfo(memoryInfo);
			long totalMemory = memoryInfo.totalMem;
			// The long byte count is pushed as a Lua number.
			L.pushNumber(totalMemory);
			return 1;
		}
		return 0;
	}

	// @api plugin.nativemisc.hasAppInstalled
	// @label Check if App is installed
	// @param name:string Unitz name of the App (com.app.name style)
	// @retval isInstalled:boolean if the App is installed
	// @desc Check if an specified app is installed based-on given name, from parameter
	private int hasAppInstalled(LuaState L) {
		// checkString raises a Lua error if argument 1 is not a string.
		String name = L.checkString(1);
		GameActivity activity = TPNEnvironment.getActivity();
		PackageManager pm = activity.getPackageManager();
		try {
			// The returned info is unused and the call serves only as an existence test;
			// NameNotFoundException means the package is absent, so false is pushed.
			pm.getPackageInfo(name, PackageManager.GET_ACTIVITIES);
			L.pushBoolean(true);
		} catch (PackageManager.NameNotFoundException e) {
			L.pushBoolean(false);
		}
		return 1;
	}

	private String getAndroidModel() {
		return Build.MODEL;
	}

	// @api plugin.nativemisc.saveToGallery
	// @label Save to gallery
	// @param bytes:string File as bytes e.g. screenshot bytes
	// @param listener:function(succes,errorMessage) Optional callback to know if the save was OK
	// @desc Save specified bytes file into Android default gallery
	private int saveToGallery(LuaState L) {
		// The bytes are written unchanged, but the gallery entry is always labelled image/png
		// whatever they contain.
		final byte[] bytes = L.checkBytes(1);
		final LuaCallback luaCallback;
		// Argument 2 may be absent or nil; any other value must be a function, or checkType raises
		// a Lua error.
		if (!L.isNoneOrNil(2)) {
			L.checkType(2, LuaType.FUNCTION);
			luaCallback = LuaCallback.fromLua(L, 2);
		} else luaCallback = null;
		// The runtime permission check applies only on API 23 and later; older versions write
		// straight away.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			GameActivity activity = TPNEnvironment.getActivity();
			int permission = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (permission != PackageManager.PERMISSION_GRANTED) {
				// Holds the bytes and callback until the permission answer arrives, because
				// saveToGallery has already returned 0 to Lua by then.
				class WriteStorageListener implements TPNPermissionListener {
					private byte[] bytes;
					private LuaCallback callback;
					private int writePermissionCode;

					WriteStorageListener(byte[] bytes, LuaCallback callback) {
						this.bytes = bytes;
						this.callback = callback;
					}

					@Override
					public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
						// Results for any other request code are ignored, and in that case the
						// listener stays registered.
						if (requestCode == writePermissionCode) {
							int i = 0;
							for (String permission : permissions) {
								if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
									// grantResults is parallel to permissions, so the index i is
									// advanced for every entry, not only for the matching one.
									int grantResult = grantResults[i];
									if (grantResult == PackageManager.PERMISSION_GRANTED) {
										commitSaveToGallery(bytes, callback); // Use member variables
									} else if (callback != null) callback.invokeWith(false, "Permission denied.");
								}
								++i;
							}
							// An empty permissions array, as Android delivers when the request is
							// cancelled, is treated as a denial.
							if (permissions.length == 0 && callback != null) callback.invokeWith(false, "Permission denied.");
							// Unregistering after its own result means the listener handles
							// exactly one request.
							TPNEnvironment.unregisterPermissionListeners(this);
						}
					}

					private void setWritePermissionCode(int writePermissionCode) {
						this.writePermissionCode = writePermissionCode;
					}
				};
				WriteStorageListener listener = new WriteStorageListener(bytes, luaCallback);
				// The code from registration becomes the request code, and it is stored on the
				// listener before requestPermissions so the later result can be matched.
				int permissionCode = TPNEnvironment.registerPermissionListeners(listener);
				listener.setWritePermissionCode(permissionCode);
				activity.requestPermissions(new String[]{
						Manifest.permission.WRITE_EXTERNAL_STORAGE
				}, permissionCode);
			} else commitSaveToGallery(bytes, luaCallback);
		} else commitSaveToGallery(bytes, luaCallback);
		return 0;
	}

	private void commitSaveToGallery(byte[] bytes, LuaCallback callback) {
		ContentValues imagesContentValues = new ContentValues();
		// DATE_TAKEN is stored in epoch milliseconds.
		imagesContentValues.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
		imagesContentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
		GameActivity activity = TPNEnvironment.getActivity();
		ContentResolver contentResolver = activity.getContentResolver();
		// Inserting the row creates the gallery entry, and the returned URI is where the bytes are
		// then written.
		Uri imagesContentUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imagesContentValues);
		try {
			// try-with-resources closes the stream before the success callback fires, so a failure
			// on close is still reported as an IOException.
			try (OutputStream outputStream = contentResolver.openOutputStream(imagesContentUri)) {
				outputStream.write(bytes);
			}
			// On success the callback gets only true; on failure it gets false plus a message
			// naming the URI and the exception.
			if (callback != null) callback.invokeWith(true);
		} catch (FileNotFoundException e) {
			if (callback != null)
				callback.invokeWith(false, "Unable to open output file '" + imagesContentUri + "': " + e);
		} catch (IOException e) {
			if (callback != null)
				callback.invokeWith(false, "Unable to write output file '" + imagesContentUri + "': " + e);
		}
	}

	// @api plugin.nativemisc.getAndroidApiLevel
	// @label Get API Level
	// @retval apiLevel:number the current Android device API Level
	// @desc Retrieve the current Android Device API Level
	private int getAndroidApiLevel() {
		return android.os.Build.VERSION.SDK_INT;
	}

	// @api plugin.nativemisc.getDeviceLanguage
	// @label Get device language
	// @retval language:string the current Android Device language
	// @desc Retrieve the current Android Device language
	public int getDeviceLanguage(LuaState L) {
		// Only the language part of the default locale is returned, such as "en", with no region.
		String language = Locale.getDefault().getLanguage();
		L.pushString(language);
		return 1;
	}

	// @api plugin.nativemisc.showActivityPopup
	// @param data:table Data with subject and text to be sent
	// @desc Used to share social most apps support this feature
	public int showActivityPopup(LuaState L) {
		// Get data param
		Bundle bundle = L.checkBundle(1);
		// Create chooser (android popup)
		Intent intent = new Intent(Intent.ACTION_SEND);
		// message becomes the share subject and url the body text; either may be missing from the
		// table.
		String message = bundle.getString("message");
		if (message != null) intent.putExtra(Intent.EXTRA_SUBJECT, message);
		String url = bundle.getString("url");
		if (url != null) intent.putExtra(Intent.EXTRA_TEXT, url);
		String imagePath = bundle.getString("imagePath");
		if (imagePath != null) {
			try {
				// The copy always uses the same name in the cache directory, so each share
				// overwrites the previous image.
				File imageFile = new File(TPNEnvironment.getActivity().getCacheDir(), "sharedImage.png");
				copyFile(new File(imagePath), imageFile);
				// The authority is the package name plus ".fileprovider"; the flag below lets the
				// receiving app read this cache file through the URI.
				Uri contentUri = FileProvider.getUriForFile(TPNEnvironment.getActivity(),
						TPNEnvironment.getActivity().getPackageName() + ".fileprovider",
						imageFile);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.putExtra(Intent.EXTRA_STREAM, contentUri);
				intent.setType("image/png");
			} catch (IOException ex) {
				// A failed copy surfaces as a Lua error, so the chooser is never shown.
				throw new LuaRuntimeException("Unable to execute copy file: " + ex);
			}
		} else {
			intent.setType("text/plain");
		}
		// The chooser lets the user pick the target app; the call returns at once and nothing is
		// reported back to Lua.
		TPNEnvironment.getActivity().startActivity(Intent.createChooser(intent, "Share"));
		return 0;
	}

	private void copyFile(File sourceFile, File dest) throws IOException {
		InputStream in = new FileInputStream(sourceFile);
		OutputStream out = new FileOutputStream(dest);
		byte[] buf = new byte[1024];
		int len;
		// Copies in 1024-byte chunks until read returns -1 at end of file.
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}

}
