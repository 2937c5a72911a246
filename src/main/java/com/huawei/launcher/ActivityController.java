/*
 * Top-level controller for the launcher activity. Its constructor stores the screen orientation
 * and display density in static fields, creates the view, wallpaper and receiver controllers and
 * keys them by name, then sets the requested orientation from a setting. Lifecycle callbacks run
 * the base Controller logic first and then forward to each child in insertion order, except
 * onReload, which does not reach the children. Toolbar actions start activities through
 * startActivitySafely.
 */
package com.huawei.launcher;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.LinkedHashMap;

public class ActivityController extends Controller {

	/**
	 * Static and overwritten by each construction, so readers see the values from the most
	 * recently created controller.
	 */
	public static int SCREEN_ORIENTATION = 0;
	public static float DENSITY = 1.0f;
	
	private LinkedHashMap<String, Controller> mControllers;
	
	public ActivityController() {
		Launcher launcher = Launcher.getActiveInstance();
		// LinkedHashMap keeps insertion order, so lifecycle events reach the view, wallpaper and
		// receiver controllers in that order; the initial capacity of three matches those three
		// entries.
		this.mControllers = new LinkedHashMap<String, Controller>(3, 0.75f);
		WindowManager windowManager = (WindowManager) launcher.getSystemService(Context.WINDOW_SERVICE);
		Display d = windowManager.getDefaultDisplay();
		ActivityController.SCREEN_ORIENTATION = d.getOrientation();	
		Resources r = launcher.getResources();
		DENSITY = r.getDisplayMetrics().density;
		
		ViewController viewController = new ViewController();
		WallpaperController wallpaperController = new WallpaperController();
		ReceiverController receiverController = new ReceiverController();
		// Keys come from each controller's getName, so two controllers with the same name would
		// leave only the later one in the map.
		mControllers.put(viewController.getName(), viewController);
		mControllers.put(wallpaperController.getName(), wallpaperController);
		mControllers.put(receiverController.getName(), receiverController);
		
		if (GenericSettings.SENSOR_ROTATE_ENABLED) {
			launcher.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		else {
			launcher.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		}
	}
	
	public Controller getController(String name) {
		return this.mControllers.get(name);
	}

	@Override
	public void onCreate() {
		super.onCreate();	
		for (Controller t : this.mControllers.values()) 
			t.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		for (Controller t : this.mControllers.values()) 
			t.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		for (Controller t : this.mControllers.values()) 
			t.onPause();
	}

	@Override
	public void onReload() {
		super.onReload();
	}

	@Override
	public void onResume() {
		super.onResume();
		for (Controller t : this.mControllers.values()) 
			t.onResume();
	}
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK is added to the caller's own intent object, changing it; both caught
	 * failures show the same activity_not_found toast, and only a SecurityException is also
	 * logged.
	 */
	public void startActivitySafely(Intent intent) {
		Launcher launcher = Launcher.getActiveInstance();
		try {
		    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    launcher.startActivity(intent);
		} catch (ActivityNotFoundException e) {
		    Toast.makeText(launcher, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
		} catch (SecurityException e) {
		    Toast.makeText(launcher, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
		    Log.e("Launcher", "Launcher does not have the permission to launch"
		            + intent + ". Make sure to create a MAIN intent-filter for the corresponding activity "
		            + "or use the exported attribute for this activity." + e);
		}
	}
}
