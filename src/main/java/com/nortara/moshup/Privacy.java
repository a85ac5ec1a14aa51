/*
 * Shows a fixed statement on a full-screen page. A white RelativeLayout fills the window and holds
 * one black TextView. Html.fromHtml parses the text, so the large bold heading and the line breaks
 * come from the markup, not from layout resources. Nothing is saved or restored: onCreate rebuilds
 * the whole view each time.
 */
package com.nortara.moshup;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;


/**
 * The privacy statement, built in code like the error screen. Back closes it.
 */
public class Privacy extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		RelativeLayout layout = new RelativeLayout(this);
		layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		layout.setBackgroundColor(getColor(R.color.white));

		TextView tv = new TextView(this);
		// The <br /> tags give the paragraph breaks. Plain newlines in this string would be folded
		// into spaces by the HTML parsing.
		tv.setText(Html.fromHtml("<big><b>Privacy Policy</b></big><br /><br />"
				+ "MoshUp uses the camera only to show the preview and to record the captures you make.<br />"
				+ "It needs the storage permission only to save your images and videos.<br /><br />"
				+ "Captures are saved on the device, in its gallery folders or on your SD card. "
				+ "Videos you load are read on the device.<br />"
				+ "Your settings stay in the app's own preferences.<br /><br />"
				+ "Nothing is sent anywhere: the app collects no personal data and shares none."));
		tv.setTextColor(getColor(R.color.black));
		tv.setTextSize(14f);
		tv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		// The TextView fills the whole layout, so CENTER gravity places the text block in the
		// middle of the screen on both axes.
		tv.setGravity(Gravity.CENTER);
		layout.addView(tv);

		setContentView(layout);
	}
}
