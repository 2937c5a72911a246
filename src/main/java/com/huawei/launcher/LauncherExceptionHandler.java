package com.huawei.launcher;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Intercepts uncaught exceptions and allows to the user to send the exception to the developers.
 *
 */
public class LauncherExceptionHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * Empty unless a previous stack.trace was found. It then holds that report plus device,
	 * firmware and version details.
	 */
	private String mTrace = "";

	/**
	 * Reference to the default crash handler.
	 */
	public Thread.UncaughtExceptionHandler mDefaultUEH;

	/**
	 * Reference to the currently active Launcher activity. We need this to get a
	 * handle to open/delete files and to get the versionname.
	 */
	private Launcher mLauncher;

	private class MemoryWarningRunnable implements Runnable {
		public void run() {
			Toast.makeText(mLauncher, "One of your widgets is using too much memory while trying to update. It is possible that Launcher will be restarted in the near future.", Toast.LENGTH_LONG).show();
	    }
	}
	
	/**
	 * Needs an active Launcher: mLauncher is used for file access in CheckForPreviousReport
	 * without a null check.
	 */
	public LauncherExceptionHandler() {
		// Register current exception handler to default UEH, so we can easily forward the stack-trace to this handler
		Log.d("Launcher", "Launcher ExceptionHandler registered");
		// Captured so crashes that are not swallowed can still be passed on to the handler that
		// was the default at construction.
		mDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();
		
		mLauncher = Launcher.getActiveInstance();
		
		CheckForPreviousReport();
	}

	public void CheckForPreviousReport() {
		Log.d("Launcher", "Checking for previous error reports");
		try {
			// With no file, or a read error, this returns early. mTrace stays empty, no dialog is
			// shown and the file is kept.
			BufferedReader br = new BufferedReader(new InputStreamReader(mLauncher .openFileInput("stack.trace")));
			String line = br.readLine();
			while (line != null) {
				try {
					mTrace += line + "\n\n";
				} catch (Exception ex) {
					return;
				}
				line = br.readLine();
			}
			br.close();
		} catch (FileNotFoundException e) {
			return;
		} catch (IOException e) {
			return;
		}
		// Add device specs
		mTrace += "--------- Device ---------\n\n";
		mTrace += "Brand: " + Build.BRAND + "\n";
		mTrace += "Device: " + Build.DEVICE + "\n";
		mTrace += "Model: " + Build.MODEL + "\n";
		mTrace += "Id: " + Build.ID + "\n";
		mTrace += "Product: " + Build.PRODUCT + "\n";
		mTrace += "\n";

		// Add some more build info
		mTrace += "--------- Firmware ---------\n\n";
		mTrace += "SDK: " + Build.VERSION.SDK + "\n";
		mTrace += "Release: " + Build.VERSION.RELEASE + "\n";
		mTrace += "Incremental: " + Build.VERSION.INCREMENTAL + "\n\n";

		// Try to determine the versionname. If we can't, we still have the old information
		mTrace += "\n";
		mTrace += "--------- Launcher ---------\n\n";
		try {
			// If the version lookup fails, only the version line is missing from the report.
			mTrace += "Version: "+ mLauncher.getPackageManager().getPackageInfo(mLauncher.getPackageName(), 0).versionName + "\n\n";
		} catch (Exception e) {
		}

		Log.d("Launcher","Error report found. Creating email.");

		if (GenericSettings.EXCEPTION_SHOW_DIALOG) {
			ShowSendDialog();
		}

		// Deleted whether or not the dialog is shown, so each stored report is offered at most
		// once.
		mLauncher.deleteFile("stack.trace");
	}
	
	public void ShowSendDialog() {
		AlertDialog.Builder messageBox = new AlertDialog.Builder(mLauncher)
			.setTitle("Launcher Error Report")
			.setMessage("Launcher closed because of an unexpected exception. Would you like to e-mail the report?");
		messageBox.setPositiveButton("Send", new SendReportListener());
		
		// Set the cancel listener
		messageBox.setNegativeButton(android.R.string.cancel, new CancelListener());
		
		// Set the never listener, which saves the current settings
		messageBox.setNeutralButton("Never", new NeverListener()).show();
	}
	
	/**
	 * Listens to the cancel event from the send report exception dialog 
	 */
	private class CancelListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialogInterface, int i) {
			dialogInterface.cancel();
		}
	}

	/**
	 * Listens to the Neutral event from the send report exception dialog
	 * This class saves the current settings.
	 */
	private class NeverListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialogInterface, int i) {
			GenericSettings.EXCEPTION_SHOW_DIALOG = false;
			LauncherApplication.getInstance().getSettings().save();

		}
	}

	private class SendReportListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialogInterface, int i) {
			// Send the email!
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_EMAIL,new String[] { "reports@launcher.example" });
			sendIntent.putExtra(Intent.EXTRA_TEXT, "The following report was automatically generated after an unexpected exception: \n\n" + mTrace + "\n\n");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Launcher error report");
			sendIntent.setType("message/rfc822");
			mLauncher.startActivity(Intent.createChooser(sendIntent, "Title:"));
		}
	}

	/**
	 * Three outcomes: a RemoteViews ActionException is swallowed; an OutOfMemoryError from a
	 * widget update is swallowed after a GC; anything else is saved to stack.trace and forwarded.
	 */
	public void uncaughtException(Thread t, Throwable e) {
		// Take the stack trace (Throwable) as a string
		StackTraceElement[] arr = e.getStackTrace();
		String report = "" + e.toString() + "\n\n";
		report += "--------- Stack trace ---------\n\n";
		for (int i = 0; i < arr.length; i++) {
			report += " " + arr[i].toString() + "\n";
		}
		report += "\n";

		// Retrieve the cause (if exception has one) and print it on the screen as well
		report += "--------- Cause ---------\n\n";
		// Only the first level of cause is added. Deeper causes are left out of the report.
		Throwable cause = e.getCause();
		if (cause != null) {
			report += cause.toString() + "\n\n";
			arr = cause.getStackTrace();

			for (int i = 0; i < arr.length; i++) {
				report += " " + arr[i].toString() + "\n";
			}
		}
		report += "\n";

		// Prevent the following exception from having any effect, because we don't need it
		try {
			// Matched on the report text, so a cause of this type also suppresses the crash.
			if (report.contains("android.widget.RemoteViews$ActionException")) {
				return;
			}
		} catch (Exception ex) {
			Log.d("Launcher","Uncaught exception triggered. Preparing log before f/c.");

			try {
				FileOutputStream fos = mLauncher.openFileOutput("stack.trace",Context.MODE_PRIVATE);
				fos.write(report.getBytes());
				fos.close();
			} catch (Exception iex) {
			}
			mDefaultUEH.uncaughtException(t, e);
			return;
		}
		try {
			/*
			 * When widgets cause an out of memory exception, catching it would
			 * make a great deal of sense. It would keep Launcher alive and as
			 * of now, Launcher has been working just fine with such exceptions
			 * being thrown.
			 */
			if (report.contains("IAppWidgetHost") && e instanceof OutOfMemoryError) {
				Log.d("Launcher","A widget caused an error while trying to update it views. Ignoring error and resuming Launcher");
				// The first GC queues finalizers, runFinalization runs them, and the second GC
				// frees what they released.
				System.gc();
				System.runFinalization();
				System.gc();
				// Toasts must be shown on the UI thread, which need not be the crashing thread.
				mLauncher.runOnUiThread(new MemoryWarningRunnable());
				return;
			}
		} catch (Exception ex) {
		}

		Log.d("Launcher","Uncaught exception triggered. Preparing log before f/c.");
		try {
			// MODE_PRIVATE overwrites, so only the latest crash is kept for the next constructor
			// to pick up.
			FileOutputStream fos = mLauncher.openFileOutput("stack.trace",Context.MODE_PRIVATE);
			fos.write(report.getBytes());
			fos.close();
		} catch (Exception iex) {
		}
		// Forwarding gives the previous default handler its normal crash handling for this thread.
		mDefaultUEH.uncaughtException(t, e);
	}
}
