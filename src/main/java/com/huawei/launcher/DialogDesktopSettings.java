/*
 * Edits desktop options (ghost, status bar, main-menu background, sensor rotation, screen count
 * and default screen) and writes nothing back until a save is confirmed. onCreate seeds the
 * checkboxes and the working fields mHomeScreens and mDefaultScreen from the static
 * DesktopSettings and GenericSettings values. The two pick-list dialogs change only those fields
 * and the row summaries. Save asks for confirmation, shows a progress dialog, and after a short
 * delay saveRunnable copies every value back to the statics, persists them, and relaunches the
 * Launcher activity. Close finishes without copying anything back.
 */
package com.huawei.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

public class DialogDesktopSettings extends Activity {
    /**
     * Created by applySaveAction and dismissed by saveRunnable; it stays null until a save is
     * confirmed.
     */
    private ProgressDialog mProgressDialog = null;
    private SettingItemCheckboxView mCheckBoxGhost;
    private SettingItemCheckboxView mCheckBoxShowStatusBar;
    private SettingItemCheckboxView mCheckBoxSensorRotation;
    private SettingItemCheckboxView mCheckboxMainMenuStyle;
    private SettingItemNoIconView mDesktopScreens;
    private SettingItemNoIconView mDesktopDefault;
    private Button mButtonClose;
    private Button mButtonSave;
    /**
     * Id that the save button passes to showDialog and that onCreateDialog matches.
     */
    private final static int DIALOG_SURE_SAVE = 1;

    /**
     * Labels for the screen-count picker, loaded from resources; the chosen index is stored, not
     * the label.
     */
    private String[] mScreensContent = null;
    /**
     * Labels "1" to "n" for the default-screen picker, rebuilt by prepareDefaultScreenArray
     * whenever the screen count changes.
     */
    private String[] mDefaultScreenContent = null;
    private ArrayList<String> mDefaultScreensArray = null;

    /**
     * Zero-based working copies of the screen-count choice and the default screen. The user sees
     * each as value + 1, and only saveRunnable writes them to DesktopSettings.
     */
    int mHomeScreens;
    int mDefaultScreen;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_desktop);

        mHomeScreens = DesktopSettings.DESKTOP_SCREENS;
        mDefaultScreen = DesktopSettings.DESKTOP_DEFAULT;

	mCheckBoxGhost = findViewById(R.id.checkbox_desktop_ghost);
	mCheckBoxGhost.setChecked(DesktopSettings.GHOST_ENABLED);
        mCheckBoxShowStatusBar = findViewById(R.id.checkbox_statusbar_showed);
	mCheckBoxShowStatusBar.setChecked(DesktopSettings.STATUSBAR_ENABLED);
	mCheckBoxSensorRotation = findViewById(R.id.checkbox_sensor_rotation);
	mCheckBoxSensorRotation.setChecked(GenericSettings.SENSOR_ROTATE_ENABLED);
	// Hidden, yet its state is still seeded here and written back by saveRunnable, so the stored
	// value passes through a save unchanged.
	mCheckBoxSensorRotation.setVisibility(View.GONE);
       mCheckboxMainMenuStyle = findViewById(R.id.checkbox_mainmenubg_showed);
	mCheckboxMainMenuStyle.setChecked(DesktopSettings.MAINMENUBG_ENABLE);

	mScreensContent = this.getResources().getStringArray(R.array.screens_number);
	mDefaultScreensArray = new ArrayList<String>();
	// The default-screen list needs one entry per screen, so its size is the stored index + 1.
	prepareDefaultScreenArray(mHomeScreens+1);
       
	mDesktopScreens = findViewById(R.id.set_screens_number);
	mDesktopScreens.setSummary(String.valueOf(DesktopSettings.DESKTOP_SCREENS + 1));
	
        mDesktopDefault = findViewById(R.id.set_default_screen);
	mDesktopDefault.setSummary(String.valueOf(DesktopSettings.DESKTOP_DEFAULT+1));
	
	mDesktopScreens.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
              showScreenNumberDialog();
            }
            
        });
        
	mDesktopDefault.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
		showDefaultScreen();
            }
            
        });

        mButtonClose = findViewById(R.id.btn_close);
        mButtonClose.setOnClickListener(new CloseClickListener());
        
	mButtonSave = findViewById(R.id.btn_save);
        mButtonSave.setOnClickListener(new SaveClickListener());
       
    }

    /**
     * Builds labels from 1 up to number into a new array of exactly that size. For number 3 the
     * picker gets {"1","2","3"}, whose positions 0..2 match mDefaultScreen's zero-based range.
     * toArray fills the given array in place because it is already large enough.
     */
    private void prepareDefaultScreenArray(int number){
        mDefaultScreenContent = new String[number];
        mDefaultScreensArray.clear();
	for (int i = 1; i <= number; i++) {
            mDefaultScreensArray.add(String.valueOf(i));
        }
        mDefaultScreensArray.toArray(mDefaultScreenContent);
    }
    
    private void showScreenNumberDialog(){
        // Single-choice list preselected at mHomeScreens; picking an item applies it and closes
        // the dialog, with no separate OK button.
        new AlertDialog.Builder(this)
        .setTitle(R.string.number_of_screens_title)
        .setSingleChoiceItems(mScreensContent, mHomeScreens, new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
               mHomeScreens = whichButton;
               mDesktopScreens.setSummary(String.valueOf(mHomeScreens + 1));
                // Keeps the default screen inside the new range. With default index 4 (screen 5)
                // and a new choice of index 2 (3 screens), mDefaultScreen drops to 2 and its
                // summary shows 3.
                if (mDefaultScreen > whichButton) {
                   mDefaultScreen = whichButton;
                }
		mDesktopDefault.setSummary(String.valueOf(mDefaultScreen + 1));
                // Rebuilds the default-screen labels so the next picker lists only the screens
                // that now exist.
                prepareDefaultScreenArray(mHomeScreens + 1);
               dialog.dismiss();
            }
        })
        .setNegativeButton(android.R.string.cancel, new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
               dialog.dismiss();
            }
            
        })
        .create()
        .show();
    }

    /**
     * Same flow as the screen-count picker, but over mDefaultScreenContent, so the choices are
     * bounded by the current screen count.
     */
    private void showDefaultScreen(){
        new AlertDialog.Builder(this)
        .setTitle(R.string.default_desktop_screens_title)
        .setSingleChoiceItems(mDefaultScreenContent, mDefaultScreen, new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                mDefaultScreen = whichButton;
		mDesktopDefault.setSummary(String.valueOf(mDefaultScreen + 1));
                dialog.dismiss();
            }
        })
        .setNegativeButton(android.R.string.cancel, new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
            
        })
        .create()
        .show();
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // The activity keeps what this returns for each id, so the confirm dialog is built once;
        // any other id yields null.
        switch (id) {
            case DIALOG_SURE_SAVE:
                dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.comfirm_restart_title)
                .setMessage(R.string.comfirm_restart_msg)
                .setPositiveButton(android.R.string.ok, 
                    new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                                // Only this OK path reaches the save; Cancel leaves all pending
                                // edits in the fields.
                                applySaveAction();
                            }
                        })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                            //canceled...nothing to do
                        }
                    })
                    .create();
                break;
        }
        return dialog;
    }

    private void applySaveAction() {
        final String  title = getResources().getString(R.string.progress_dialog_title);
        final String  msg = getResources().getString(R.string.progress_dialog_msg);
        // Indeterminate progress dialog that stays up while the delayed save runs.
        mProgressDialog = ProgressDialog.show(this, title, msg,  
                                              true);
        save();
    }

    public void save(){
        final Handler handler = new Handler();
        // Runs the save 500 ms later on this thread's looper, so the progress dialog can draw
        // before the work and the restart happen.
        handler.postDelayed(new saveRunnable(), 500);
    }
    
    public class saveRunnable implements Runnable{

        @Override
        public void run() {
           // The shared statics are updated first and the settings object's save() is called
           // after; the screen values are stored zero-based.
           DesktopSettings.GHOST_ENABLED = mCheckBoxGhost.isChecked();
	    DesktopSettings.STATUSBAR_ENABLED = mCheckBoxShowStatusBar.isChecked();
	    DesktopSettings.MAINMENUBG_ENABLE = mCheckboxMainMenuStyle.isChecked();
	    GenericSettings.SENSOR_ROTATE_ENABLED = mCheckBoxSensorRotation.isChecked();
	    DesktopSettings.DESKTOP_SCREENS = mHomeScreens;
	    DesktopSettings.DESKTOP_DEFAULT = mDefaultScreen;
	    LauncherApplication.getInstance().getSettings().save();
           // This activity and its progress dialog are closed before the launcher is restarted.
           finish();
    	    mProgressDialog.dismiss();
           restartMainActivity();
        }

        private void restartMainActivity() {
            // Finishes the running Launcher and the preferences dialog if one exists, then starts
            // a fresh Launcher from this activity's context.
            Launcher launcher = Launcher.getActiveInstance();
            launcher.finish();

            final DialogPreferences dp = DialogPreferences.getInstance();
            if (dp != null) {
                dp.finish();
            }
            Intent intent = new Intent(DialogDesktopSettings.this, Launcher.class);
            startActivity(intent);
        }

    }

private class SaveClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
		showDialog(DIALOG_SURE_SAVE);
		}

	}

    private class CloseClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Discards pending edits, since only saveRunnable writes them to the statics.
            finish();
        }
        
    }

}
