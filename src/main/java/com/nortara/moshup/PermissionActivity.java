/*
 * Gates app start on the camera and storage permissions. onCreate checks every entry of the static
 * list and calls handleState with state 1 (request) if any is missing, or state 0 (launch
 * MainActivity and finish) if all are granted. The system's answer comes back in
 * onRequestPermissionsResult, which reduces the results to one state and calls handleState again
 * with isResult true. On that second pass state 1 shows an explanatory dialog instead of
 * requesting again, and state 2 shows the dialog that leads to the settings screen.
 */
package com.nortara.moshup;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import unnamed.AskAgainListener;
import unnamed.DismissListener;
import unnamed.FinishOnClickListener;
import unnamed.OpenSettingsListener;

public class PermissionActivity extends Activity
{

	/**
	 * Static and shared: onCreate checks each entry one by one, and requestPermissions asks for
	 * all of them in a single request.
	 */
	public static String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};


	/**
	 * Static entry point that only forwards to handleState on the given activity, so code holding
	 * just an activity reference can drive the state machine.
	 */
	public static void handleResult(PermissionActivity permissionActivity, int state, boolean mainActivity, boolean isResult)
	{
		permissionActivity.handleState(state, mainActivity, isResult);
	}

	/**
	 * Option 0 follows a denial that can still be asked again, option 1 a denial the system will
	 * no longer prompt for, and option 2 has an empty message and a dismiss button. Any other
	 * value shows a dialog with only a title and no buttons. Each listener receives this activity.
	 */
	public void showPermissionDialog(int option)
	{
		AlertDialog alert = new AlertDialog.Builder(this).create();
		alert.setTitle("App Permissions");
		// Touching outside the dialog does not close it, so the user has to pick one of its
		// buttons.
		alert.setCanceledOnTouchOutside(false);

		switch(option)
		{
			case 0:
				alert.setMessage("The App needs the permission to use the camera and save the captured images.");
				alert.setButton(AlertDialog.BUTTON_NEGATIVE, "Close App", new FinishOnClickListener(this));
				alert.setButton(AlertDialog.BUTTON_POSITIVE, "Ask again", new AskAgainListener(this));
				break;
			case 1:
				alert.setMessage("Please enable all needed permissions in the following screen. Otherwise the app can`t work. Then restart the app.");
				alert.setButton(AlertDialog.BUTTON_NEUTRAL, "Ok", new OpenSettingsListener(this));
				break;
			case 2:
				alert.setMessage("");
				alert.setButton(AlertDialog.BUTTON_NEUTRAL, "Ok", new DismissListener(this));
				break;
			
		}

		alert.show();
	}

	/**
	 * State 0 means all granted, 1 means request or explain, and 2 means permanently denied.
	 * isResult only matters for state 1. Any other state value does nothing.
	 */
	public final void handleState(int state, boolean mainActivity, boolean isResult)
	{
		switch(state)
		{
			case 0:
			{
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				// Finishing removes this screen from the back stack, so pressing back in
				// MainActivity does not return here.
				this.finish();
				break;
			}
			case 1:
			{
				if(isResult)
				{
					showPermissionDialog(0);
				}
				else
				{
					// The request code 111 is not checked in onRequestPermissionsResult, so any
					// result delivered there is handled the same way.
					requestPermissions(permissions, 111);
				}
				break;
			}
			case 2:
			{
				showPermissionDialog(1);
				break;
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);

		boolean permMissing = false;
		// The loop does not stop at the first missing permission, but a single missing one is
		// enough to set the flag.
		for(String permission: permissions)
		{
			if(checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)

			{
				permMissing = true;
			}
		}

		if(permMissing)
		{
			handleState(1, true, false);
		}
		else
		{
			handleState(0, true, false);
		}


	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// A granted result leaves the state unchanged, so it stays 0 only when every result is
		// granted. An empty grantResults (an interrupted request) counts as denied with
		// rationale. Once state is 2 it is never lowered. For example,
		// denied with rationale followed by denied without rationale gives 2, and the reverse
		// order also gives 2.
		int state = grantResults.length == 0 ? 1 : 0;
		// i indexes the permissions parameter, which shadows the static field, in step with
		// grantResults.
		int i = 0;
		for(int result: grantResults)
		{

			boolean rationalShown = false;
			if(result == PackageManager.PERMISSION_DENIED)
			{
				rationalShown = shouldShowRequestPermissionRationale(permissions[i]);
				if(! rationalShown)
				{
					//app cant request again
					state = 2;
				}
				else
				{
					if(state != 2)
					{
						state = 1;
					}
				}
			}
			i++;
		}
		handleState(state, false, true);
	}

	@Override
	public void onRestart()
	{
		super.onRestart();

	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
	}



}
