/*
 * Builds a settings screen entirely in code: a scrollable column over a background image holding
 * five checkbox rows, three action buttons and a back button. Rows are stored in parallel arrays
 * indexed by option id 0 to 4, and each checkbox's view id equals its index. A click on any
 * checkbox writes all five states to the UserDefaults preferences. onResume reloads the states
 * through AppSettings and redraws the icons. Buttons 10 to 12 share one touch listener that acts
 * on ACTION_UP.
 */
package com.nortara.moshup;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import unnamed.AppSettings;
import unnamed.ButtonBounds;
import unnamed.MissingSecondaryException;
import unnamed.PrefKeys;
import unnamed.SecondaryVolume;
import unnamed.SoundPlayer;
import unnamed.StorageVolume;
import unnamed.StorageVolumes;

public class SettingsActivity extends Activity
{
	/**
	 * Holds the last toast shown so that showToast and the back button can cancel it.
	 */
	public Toast toast;

	public RelativeLayout rootLayout;
	public LinearLayout optionsLayout;
	/**
	 * Set once in onCreate and read by addButton and addOption, so it must exist before either of
	 * them is called.
	 */
	public ButtonBounds buttonSize;
	public float cornerRadius;
	public static SharedPreferences prefs;
	/**
	 * Read by addButton and addOption to enlarge the bottom margin of the next row, which visually
	 * separates groups.
	 */
	public boolean wideSpacing = false;

	/**
	 * Parallel arrays sized 5, indexed by option id. Calling addOption with an id of 5 or more
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public CheckBox[] checkBoxes = new CheckBox[5];
	public ImageView[] icons = new ImageView[5];
	public String[] iconKeys = new String[5];


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Both AppSettings.preferences and prefs point at the same private UserDefaults file.
		AppSettings.preferences = getSharedPreferences("UserDefaults", MODE_PRIVATE);

		prefs = getSharedPreferences("UserDefaults", MODE_PRIVATE);

		rootLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(rootParams);

		optionsLayout = new LinearLayout(this);
		optionsLayout.setOrientation(LinearLayout.VERTICAL);
		optionsLayout.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams optionsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		optionsLayout.setLayoutParams(optionsParams);

		ScrollView scrollView = new ScrollView(this);
		LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		scrollView.setLayoutParams(scrollParams);

		ImageView imageView = new ImageView(this); //Background
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		imageView.setLayoutParams(imageParams);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// The resource is looked up by name at runtime. getIdentifier returns 0 if no drawable has
		// that name.
		imageView.setImageResource(getResources().getIdentifier("wisch", "drawable", getPackageName()));
		// Added before the scroll view, so it is drawn underneath the options.
		rootLayout.addView(imageView);

		scrollView.addView(optionsLayout);
		rootLayout.addView(scrollView);

		float density = getResources().getDisplayMetrics().density; //Device Scale Factor


		//Dimensions
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		int width = size.x;
		int height = size.y;

		// Swapping makes size.x the shorter side, so rows keep portrait width in landscape. For
		// example, 1920x1080 becomes x=1080 and y=1920.
		if(width > height)
		{
			size.y = width;
			size.x = height;
		}

		float padding = 18 * density; //Button x
		float buttonHeight = 55 * density;  // Button y
		// At density 3 this is 1080 - 2*54 = 972 px.
		float buttonWidth = (float) (size.x - padding * 2.0); // Button width


		cornerRadius = 6 * density; //Button Radius


		buttonSize = new ButtonBounds(buttonWidth, buttonHeight);


		//Headline
		TextView textView = new TextView(this);
		textView.setText("Settings");
		textView.setTextSize(26f);
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		textView.setTextColor(getColor(R.color.black));
		LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textViewParams.setMargins(0, (int) (30.0 * density), 0, (int) (20.0 * density));
		textView.setLayoutParams(textViewParams);
		optionsLayout.addView(textView);

		//Back Button
		Button backButton = new Button(this);
		backButton.setText("Back");
		backButton.setTextSize(18f);
		backButton.setElevation(10f);
		backButton.setAllCaps(false);
		backButton.setTextColor(getColor(R.color.black));
		float backRadius = 10f * density;
		LinearLayout.LayoutParams backParams = new LinearLayout.LayoutParams((int) (80.0 * density), (int) (40.0 * density));
		backButton.setLayoutParams(backParams);
		GradientDrawable backShape = new GradientDrawable();
		backShape.setShape(GradientDrawable.RECTANGLE);
		backShape.setColor(getColor(R.color.white));
		backShape.setAlpha(220);
		// GradientDrawable takes radii as four x,y pairs for top-left, top-right, bottom-right and
		// bottom-left, so only the bottom-right corner is rounded.
		backShape.setCornerRadii(new float[]{0f, 0f, 0f, 0f, backRadius, backRadius, 0f, 0f});
		backButton.setBackground(backShape);


		backButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					SoundPlayer.playSound(27);
					if(toast != null)
					{
						toast.cancel();
					}
					finish();
				}
			});

		//Options List
		addOption(0, "Save as Png", "savepng");
		addOption(1, "Save to SD Card", "sdcard");
		addOption(2, "Hold Button during capture", "holdcapture");
		addOption(3, "Play Sounds", "sound");

		// Wide spacing is applied only to the last option, separating the checkbox group from the
		// buttons.
		wideSpacing = true;
		addOption(4, "Force AVC", "highcodec");
		wideSpacing = false;


		addButton(10, "Read Tutorial");
		addButton(11, "Privacy Policy");
		wideSpacing = true;
		// Left on for the final button, which gives it a larger bottom margin at the end of the
		// list.
		addButton(12, "Rate Moshup");

		// Added after the scroll view, so it sits on top at the RelativeLayout's default top-left
		// position.
		rootLayout.addView(backButton);
		setContentView(rootLayout);
	}

	/**
	 * The id is set as both tag and view id. The shared touch listener dispatches on that id, so
	 * 10, 11 and 12 are the only values it acts on.
	 */
	public void addButton(int id, String title)
	{
		int margin = (int) (16 * getResources().getDisplayMetrics().density);
		Button button = new Button(this);
		button.setText(title);
		button.setTextSize(16f);
		button.setAllCaps(false);
		button.setTextColor(getColor(R.color.black));

		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(buttonSize.width, buttonSize.height);
		// At density 3 the margin is 48 px normally and 192 px when wideSpacing is set.
		buttonParams.setMargins(0, 0, 0, wideSpacing ? (int)(margin * 4.0) : margin);

		GradientDrawable myGrad = new GradientDrawable();
		myGrad.setShape(GradientDrawable.RECTANGLE);
		myGrad.setColor(getColor(R.color.SE_ButtonsBackgroundWhite));
		myGrad.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius});
		button.setBackground(myGrad);

		button.setOnTouchListener(touchListener);
		button.setTag(id);
		button.setId(id);

		button.setLayoutParams(buttonParams);

		optionsLayout.addView(button);
	}

	/**
	 * Fills iconKeys, icons and checkBoxes at index id. updateIcon and onResume rely on all five
	 * indices being filled before they run.
	 */
	public final void addOption(int id, String title, String key)
	{
		iconKeys[id] = key;

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		int width = size.x;
		int height = size.y;
		float ds = getResources().getDisplayMetrics().density;


		// Uses the current orientation (not swapped): the label is 200dp wide in portrait and
		// 220dp in landscape.
		float labelWidth = height > width ? 200f * ds: 220 * ds;
		float rightSpacing = 20f * ds; //Right Side Spacing
		float iconWidth = 27f * ds;
		float buttonMargin = 16 * ds;
		int rightSpaceI = (int) rightSpacing; //Right Side Spacing
		int labelWidthI = (int) labelWidth;
		int marginI = (int)buttonMargin;


		RelativeLayout itemLayout = new RelativeLayout(this);
		LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(buttonSize.width, buttonSize.height);
		itemLayout.setElevation(10f);
		// Options use five times the margin when wide, while buttons use four times.
		itemParams.setMargins(0, 0, 0, wideSpacing ? (int)(marginI * 5.0) : marginI);
		GradientDrawable itemShape = new GradientDrawable();
		itemShape.setShape(GradientDrawable.RECTANGLE);
		itemShape.setColor(getColor(R.color.white));
		itemShape.setAlpha( 180);
		itemShape.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius});
		itemLayout.setBackground(itemShape);
		itemLayout.setLayoutParams(itemParams);

		TextView textView = new TextView(this);
		textView.setText(title);
		textView.setTextSize(14f);
		textView.setTextColor(getColor(R.color.black));
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(labelWidthI, RelativeLayout.LayoutParams.MATCH_PARENT);
		textParams.leftMargin = rightSpaceI;
		textView.setLayoutParams(textParams);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		itemLayout.addView(textView);

		int iconWidthI = (int) (iconWidth);
		float offset = 26f * ds;

		icons[id] = new ImageView(this);
		icons[id].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(iconWidthI, RelativeLayout.LayoutParams.MATCH_PARENT);
		// Places the icon from the row's right side. At density 3 with exactWidth 972, this is
		// 972-81-78-60-78 = 675, while the checkbox below sits at 972-60-78 = 834.
		iconParams.leftMargin = (int) (buttonSize.exactWidth - iconWidthI - offset - rightSpacing -offset);
		icons[id].setLayoutParams(iconParams);
		itemLayout.addView(icons[id]);

		checkBoxes[id] = new CheckBox(this);
		// The id equals the array index, which lets onCheckboxClicked index the arrays with
		// view.getId(). These ids 0 to 4 do not collide with the button ids 10 to 12.
		checkBoxes[id].setTag(id);
		checkBoxes[id].setId(id);
		checkBoxes[id].setButtonTintList(getColorStateList(R.color.lightblack));
		RelativeLayout.LayoutParams checkBoxParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		checkBoxParams.leftMargin = (int) (buttonSize.exactWidth - rightSpacing -offset);
		checkBoxes[id].setLayoutParams(checkBoxParams);
		checkBoxes[id].setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view)
				{
					onCheckboxClicked(view);
				}
			});
		itemLayout.addView(checkBoxes[id]);

		optionsLayout.addView(itemLayout);
	}



	/**
	 * Picks a mipmap by name, icon_s_<key>_on or icon_s_<key>_off. For example, a checked sound
	 * option loads icon_s_sound_on.
	 */
	public final void updateIcon(int id)
	{
		boolean isChecked = checkBoxes[id].isChecked();

		int resourceId;
		String iconResourceKey = "icon_s_" + iconKeys[id];
		if(isChecked)
		{
			resourceId = getResources().getIdentifier(iconResourceKey + "_on", "mipmap", getPackageName());
		}
		else
		{
			resourceId = getResources().getIdentifier(iconResourceKey + "_off", "mipmap", getPackageName());
		}



		icons[id].setImageResource(resourceId);
	}

	/**
	 * A single instance shared by all three action buttons.
	 */
	public View.OnTouchListener touchListener = new TouchListener();

	private class TouchListener implements View.OnTouchListener
	{
		@Override
		public boolean onTouch(View button, MotionEvent e)
		{
			int id = button.getId();

			// Pressing shrinks the button to 96%, and up or cancel restores it. Other actions such
			// as ACTION_MOVE leave the scale unchanged.
			switch(e.getAction())
			{
				case MotionEvent.ACTION_DOWN:
				{
					button.setScaleX(0.96f);
					button.setScaleY(0.96f);
					break;
				}
				case MotionEvent.ACTION_CANCEL:
				{
					button.setScaleX(1f);
					button.setScaleY(1f);
					break;
				}
				case MotionEvent.ACTION_UP:
				{
					switch (id)
					{
						case 11:
							SoundPlayer.playSound(27);
							Intent intent = new Intent(SettingsActivity.this, Privacy.class);
							startActivity(intent);
							break;
						case 10:
							SoundPlayer.playSound(27);
							Intent tutorialIntent = new Intent(SettingsActivity.this, Tutorial.class);
							startActivity(tutorialIntent);
							break;

						case 12:
							SoundPlayer.playSound(27);
							try
							{
								// The market: URI is tried first. If no app handles it,
								// ActivityNotFoundException leads to the web store URL.
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.nortara.moshup")));
							}
							catch (ActivityNotFoundException anfe)
							{
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.nortara.moshup")));
							}
							break;
					}
					button.setScaleX(1f);
					button.setScaleY(1f);
					break;
				}
			}

			// Returning true consumes every event, so the buttons' normal click handling never
			// runs. This listener is their only action path.
			return true;
		}
	}


	/**
	 * Shows an id-specific toast, verifies an SD card when option 1 is turned on, plays a sound,
	 * updates the icon, and then saves all five states.
	 */
	public void onCheckboxClicked(View view)
	{

		int id = view.getId();
		boolean checked = ((CheckBox) view).isChecked();

		if(id == 2)
		{
			showToast(checked ? "Hold Button during capture" : "Short Taps starts and end recording");
		}
		if(id == 0)
		{
			showToast(checked ? "Saving PNG is slower  :/" : "Saving JPG is faster   :)");
		}
		if(id == 3)
		{
			showToast(checked ? "Button Sound is ON" : "Button Sound is OFF");
		}
		if(id == 4)
		{
			showToast(checked ? "Force AVC ( Can be faster but won`t work on all devices)" : "Use basic H264 Codec");
		}

		// The card is only checked when enabling the option. Turning it off skips the search.
		if(id == 1 && checked)
		{

			Boolean foundSdCard = false;

			String createdPath = "";
			StorageVolume[]  volumes = StorageVolumes.findVolumes(null, true, true, true);

			// If several removable, writable volumes exist, the last one in the array supplies the
			// path.
			for(int i= 0; i < volumes.length; i++)
			{
				volumes[i].refresh();

				boolean isRemovable = volumes[i].isRemovable();

				boolean isWritable = volumes[i].isWritable();

				String dirPath = volumes[i].getDirectory().getPath();


				if(isRemovable && isWritable)
				{
					foundSdCard = true;

					createdPath = dirPath;
				}

			}
			if(foundSdCard)
			{
				SecondaryVolume secondary = StorageVolumes.secondary;
				boolean available = secondary != null && secondary.available;
				File directory;



				if(available)
				{
					try
					{
						StorageVolume secondaryVolume = StorageVolumes.secondary;
						if(secondaryVolume == null)
						{
							throw new MissingSecondaryException();
						}
						directory = secondaryVolume.getDirectory();
					}
					catch(MissingSecondaryException e)
					{
						throw new RuntimeException("NoSecondaryException trotz Available");
					}
				}
				else
				{
					directory = Environment.getExternalStorageDirectory();
				}


				// The path shown and saved under SavePathSD is the one found by the loop.
				showToast(createdPath);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("SavePathSD", createdPath);
				editor.commit();
			}
			else
			{
				//defective or not exists -> dont proceed
				showToast("Couldn`t find external SD Card :/");
				// Unchecking here means the sound below plays 7 and the stored value for index 1
				// is 0.
				checkBoxes[1].setChecked(false);
			}
		}
		// Reads the box again rather than using checked, because the SD card search may have just
		// unchecked it.
		SoundPlayer.playSound(checkBoxes[id].isChecked() ? 6 : 7);


		updateIcon(id);


		SharedPreferences.Editor editor = prefs.edit();
		for(int i = 0; i < 5; i++)
		{
			// Entry i of PrefKeys.keys is paired with checkbox i, so both must keep the same
			// order.
			editor.putInt(PrefKeys.keys[i], checkBoxes[i].isChecked() ? 1 : 0);

		}
		// commit writes synchronously before returning.
		editor.commit();

	}


	/**
	 * Cancelling the previous toast first stops quick toggles from queueing messages one after
	 * another.
	 */
	public final void showToast(String message)
	{
		if(toast != null)
		{
			toast.cancel();
		}
		toast = Toast.makeText(this, message, Toast.LENGTH_LONG);

		toast.show();

	}


	public void hideTrackSettings(View v)
	{
		throw null;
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
	public void onRestart()
	{
		super.onRestart();

	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Runs after onCreate has filled the arrays. A saved value of 1 checks the box and
		// anything else clears it. setChecked does not fire the click listener, so nothing is
		// saved or announced here.
		for(int i = 0; i < 5; i++)
		{
			int pref = AppSettings.getInt(i);
			checkBoxes[i].setChecked(pref == 1);
			updateIcon(i);
		}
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
