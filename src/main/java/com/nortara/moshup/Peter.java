/*
 * Shows a full-screen error page built entirely in code from the starting Intent's extras. Up to
 * three strings under ERROR_0 to ERROR_2 fill the red lines of a general error message. A true
 * Reinstall extra switches to a different message that ignores those strings.
 */
package com.nortara.moshup;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;


public class Peter extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		RelativeLayout layout = new RelativeLayout(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(params);

		layout.setBackgroundColor(getColor(R.color.PeterBackground));

		// Always three slots, matching the loop bound and the three placeholders in the error
		// markup. Without extras the slots stay null, and string concatenation then prints them as
		// the text null.
		String[] errorLines = new String[3];
		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
		{
			for(int i = 0; i < 3; i ++)
			{
				String s = bundle.getString("ERROR_" + i);
				if(s != null)
				{
					errorLines[i] = s;
				}
				else
				{
					errorLines[i] = "";
				}
			}
		}

		// Defaults to false both when there are no extras and when the key is absent.
		boolean reinstall = bundle != null && bundle.getBoolean("Reinstall", false);


		// The prefix is added even to an empty value, so a missing ERROR_0 shows as just E_.
		errorLines[0] = "E_" + errorLines[0];

		TextView tv = new TextView(this);
		// The error values are inserted into the markup as they are, so any tags they contain are
		// also interpreted by Html.fromHtml.
		String peterString = "<font color=#ffffff><big><b>OH NO    :(</b> </big></font> <br /><br /><font color=#131313>I am sorry but an Error happened.<br />This MoshUp version <b>1.043</b> is quite new<br />and can still have some bugs sometimes<br />which need to be repaired.<br />Please contact the Developer<br />with the following Error message :<br /><br /></font>  <font color=#860404><big><b>" + errorLines[0] + "</b> </big></font> <br /> <font color=#860404><b>" + errorLines[1] + "</b></font> <br /> <font color=#860404><b>" + errorLines[2] + "</b></font> <br /><br /><font color=#131313>Thank you and sorry again.<br />Will try to fix that.<br /></font> ";
		String installString ="<font color=#ffffff><big><b>OH NO    :(</b> </big></font> <br /><br /><font color=#131313>I am sorry but <b>MoshUp 1.043</b> couldn't start.<br /><br />This is often the case when the app wasn't<br />installed directly from the Google Playstore.<br />Please deinstall the app from you phone and then<br />reinstall it directly from the <b>Google Playstore</b> again.<br /><br />If that doesn't solve the issue then<br />please contact the Developer.<br /></font> ";
		tv.setText(Html.fromHtml(reinstall ? installString : peterString));
		// A fixed height of 18 lines, with centered gravity, keeps the message vertically centered
		// in the full-screen view.
		tv.setLines(18);
		tv.setTextSize(14f);
		tv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		tv.setGravity(Gravity.CENTER);
		layout.addView(tv);

		setContentView(layout);
	}


}
