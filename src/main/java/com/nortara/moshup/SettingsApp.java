/*
 * Builds a five-option settings screen entirely in code and keeps the options in the
 * "UserDefaults" shared preferences. onCreate lays out a background image and a scrolling vertical
 * list. The list holds a headline, five checkbox rows from addSetting and three buttons from
 * addButton, with a Back button placed over it. addSetting fills the parallel arrays m_keys,
 * m_pIcons and m_pCheckBoxes at the slot given by its id, and later code indexes them by that same
 * id. onResume restores each checkbox from AppSettings and redraws its icon, while
 * onCheckboxClicked reacts to a toggle with a toast, probes for a removable volume for the SD-card
 * option, then redraws the icon and writes all five states back as 0 or 1.
 */
package com.nortara.moshup;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.Gravity;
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

import unnamed.StorageVolume;
import unnamed.SecondaryVolume;
import unnamed.StorageVolumes;
import unnamed.MissingSecondaryException;
import unnamed.PrefKeys;
import unnamed.ButtonBounds;
import unnamed.BackClickListener;
import unnamed.AppSettings;
import unnamed.CheckBoxClickListener;
import unnamed.ButtonTouchListener;

public class SettingsApp extends Activity {

    /**
     * Corner radius in pixels, 6 dp, set in onCreate before any row or button is built; at density
     * 2 it is 12 px on all four corners.
     */
    public float m_fcornerRadius;
    public RelativeLayout  m_rootLayout;
    /**
     * When true, the next row gets a bottom margin of five standard margins and the next button
     * four; onCreate raises it only around the row or button that ends a group.
     */
    public boolean         m_bExtralBottomMargin = false;
    public LinearLayout    m_settingsList ;
    /**
     * Size of every row and button, computed in onCreate from the shorter screen side; addSetting
     * also reads its exactWidth to place the icon and checkbox.
     */
    public ButtonBounds    m_itemSize;
    /**
     * One touch listener instance shared by all buttons from addButton, which differ only by the
     * tag and id set there.
     */
    public View.OnTouchListener buttonTouchListener;
    /**
     * Indexed by setting id 0 to 4; that id is also the checkbox's view id and tag, which
     * onCheckboxClicked switches on and the save loop pairs with PrefKeys.keys at the same index.
     */
    public CheckBox        [] m_pCheckBoxes = new CheckBox[5];
    public ImageView       [] m_pIcons = new ImageView[5];
    /**
     * Icon name stems per id, read only by refreshIcon; the stored preference keys come from
     * PrefKeys instead.
     */
    public String []       m_keys = new String[5];
    /**
     * Static, assigned in onCreate and used for every write in onCheckboxClicked.
     */
    public static SharedPreferences prefs ;


    public SettingsApp(){
        buttonTouchListener = new ButtonTouchListener(this);

    }


    /**
     * The view id selects the toast text for ids 0, 2, 3 and 4, and id 1 triggers the SD-card
     * probe; the icon refresh and the save that follow run for every id.
     */
    public void onCheckboxClicked(View p_view){

        int id = p_view.getId();
        boolean b_Checked = ((CheckBox) p_view).isChecked();

        if ( id == 2 ){ // hold capture
            showToast( b_Checked ? "Hold Button during capture" : "Short Taps starts and end recording"  );
        }
        if ( id == 0 ){ // save as png
            showToast( b_Checked ? "Saving PNG is slower  :/" : "Saving JPG is faster   :)"  );
        }
        if ( id == 3 ){ // button sounds
            showToast( b_Checked ? "Button Sound is ON" : "Button Sound is OFF"  );
        }
        if ( id == 4 ){ // force AVC
            showToast( b_Checked ? "Force AVC ( Can be faster but won`t work on all devices)"
                                 : "Use basic H264 Codec"  );
        }

        // Only checking the SD option probes storage; unchecking it leaves any stored SavePathSD
        // as it was.
        if ( b_Checked && id == 1){ // save to SD card
            Boolean b_IsSDPresent = false;
            StorageVolume[] devices = StorageVolumes.findVolumes( null , true,true,true);
            String sdLocation = "";
            // The scan does not stop at a hit, so when several removable volumes pass check(), the
            // path of the last one is kept.
            for (int m=0; m< devices.length ; m++)
            {

                if ( devices[m].isRemovable() && devices[m].check() ){
                    b_IsSDPresent = true;
                    sdLocation = devices[m].getDirectory().getPath();

                }

            }


            if ( b_IsSDPresent  )
            {
                File sd = null;
                SecondaryVolume secondary = StorageVolumes.secondary;
                // Resolves a directory from the secondary volume when it reports itself available,
                // otherwise from the primary external storage directory.
                if ( secondary != null && secondary.available ){

                    try{
                        StorageVolume volume = StorageVolumes.secondary;
                        if ( volume == null ){
                            throw new MissingSecondaryException();
                        }
                        sd = volume.getDirectory();
                    }
                    catch ( MissingSecondaryException nex){
                        throw new RuntimeException("NoSecondaryException trotz Available") ;

                    }
                }
                else {
                    sd = Environment.getExternalStorageDirectory();
                }
                // The toast and the stored SavePathSD both use the path found by the scan above.
                showToast( sdLocation );

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("SavePathSD", sdLocation);
                editor.commit();
            }
            else
            {
                showToast( "Couldn`t find external SD Card :/" );
                // The box is unchecked again here, and because refreshIcon and the save loop run
                // afterwards, both the icon and the stored value end up off.
                m_pCheckBoxes[1].setChecked( false );
            }



        }

        refreshIcon(id);

        // Save the Setting
        SharedPreferences.Editor editor = prefs.edit();
        // Writes all five states, not only the clicked one; commit writes synchronously before
        // returning.
        for (int m=0; m<5;m++)
        {
            editor.putInt(  PrefKeys.keys[m]   ,       m_pCheckBoxes[m].isChecked() ? 1 : 0  );
        }
        editor.commit();
    }



    public Toast m_toast;
    /**
     * Cancels the toast last shown through showToast, if there is one.
     */
    public void dismissToast(){
        if ( m_toast != null ){
            m_toast.cancel();
        }
    }

    /**
     * Builds the icon name from the key and current state and looks it up by name among the mipmap
     * resources; for example, key "sound" checked gives "icon_s_sound_on". Slot i must already
     * have been filled by addSetting.
     */
    public final void refreshIcon( int i){

        boolean b_state = m_pCheckBoxes[i].isChecked();

        String iconName = "icon_s_"+m_keys[i];
        iconName += b_state ? ("_on")  : ("_off");


        int id = getResources().getIdentifier( iconName, "mipmap", getPackageName());
        m_pIcons[i].setImageResource( id  );
    }


    /**
     * Appends a button of full row size with a rounded, opaque background to the list. Its id
     * doubles as view id and tag; onCreate uses 10 to 12, which keeps them apart from checkbox ids
     * 0 to 4.
     */
    public void addButton(int id,String title)
    {

        int   margin   = (int)( 16 * getResources().getDisplayMetrics().density); // standard dp Margin
        Button tmp_button = new Button(this);
        tmp_button.setText(title);
        tmp_button.setTextSize(16);
        tmp_button.setAllCaps(false);
        tmp_button.setTextColor(  getColor(R.color.black) );
        LinearLayout.LayoutParams buttonParams;
        buttonParams = new LinearLayout.LayoutParams( m_itemSize.width, m_itemSize.height );
        if ( m_bExtralBottomMargin == true ){
            buttonParams.setMargins(0,0, 0, margin*4 );
        }
        else {
            buttonParams.setMargins(0,0, 0, margin );
        }

        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setShape( GradientDrawable.RECTANGLE);

        backgroundDrawable.setColor(   getColor(R.color.SE_ButtonsBackgroundWhite) );


        float tmp_f= m_fcornerRadius;
        backgroundDrawable.setCornerRadii( new float[] {tmp_f, tmp_f,  tmp_f,tmp_f,  tmp_f,tmp_f,  tmp_f,tmp_f } );






        tmp_button.setBackground( backgroundDrawable );


        tmp_button.setOnTouchListener( buttonTouchListener );
        tmp_button.setTag(  id  );
        tmp_button.setId(  id  );

        tmp_button.setLayoutParams( buttonParams );
        m_settingsList.addView(tmp_button);
    }

    /**
     * Appends one setting row and registers its key, icon and checkbox at slot id, which must be 0
     * to 4 to fit the arrays. The row is a RelativeLayout with a semi-transparent white
     * background, with the title at the left and the icon and checkbox placed by left margins
     * measured from the row width.
     */
    public final void addSetting( int id, String title, String key){


        m_keys[id] = key;
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        int   margin   = (int)( 16 * getResources().getDisplayMetrics().density); // standard dp Margin


        float dpFactor              = getResources().getDisplayMetrics().density;
        // The title is 200 dp wide when the screen is taller than wide and 220 dp otherwise, which
        // is 400 or 440 px at density 2.
        int   textTitleWidth        = (int)( ((height>width)?200:220)   * dpFactor);
        float iconMarginWidth        = 20   * dpFactor;
        int   textSize_Status         = 14;
        float gap_CheckBox_To_Icon_Px       = 26 * dpFactor;
        int   icon_widthPix         = (int)(27 * dpFactor);


        RelativeLayout itemlayout         = new RelativeLayout(this);
        LinearLayout.LayoutParams itemlayoutParams = new LinearLayout.LayoutParams( m_itemSize.width, m_itemSize.height );
        itemlayout.setElevation( 10);
        if ( m_bExtralBottomMargin == true ){
            itemlayoutParams.setMargins(0,0, 0, margin*5 );
        }
        else {
            itemlayoutParams.setMargins(0,0, 0, margin );
        }
        // Background/////////////////////////////////////////////////////////////////////////////////
        GradientDrawable mBackgroundDrawable = new GradientDrawable();
        {
            mBackgroundDrawable.setShape( GradientDrawable.RECTANGLE);
            mBackgroundDrawable.setColor(  getColor(R.color.white) );
            mBackgroundDrawable.setAlpha(180);
            float tmp_f= m_fcornerRadius;
            mBackgroundDrawable.setCornerRadii( new float[] {tmp_f, tmp_f,  tmp_f,tmp_f,  tmp_f,tmp_f,  tmp_f,tmp_f } );
            itemlayout.setBackground( mBackgroundDrawable );
            itemlayout.setLayoutParams( itemlayoutParams );
        }

        // Add Title //////////////////////////////////////////////////////////////////////////////////////
        TextView tvTitleA = new TextView(this);
        tvTitleA.setText(   title   );
        tvTitleA.setTextSize(textSize_Status  );
        tvTitleA.setTextColor( getColor(R.color.black )  );
        RelativeLayout.LayoutParams tpParams_A = new RelativeLayout.LayoutParams( textTitleWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        tpParams_A.leftMargin = (int) iconMarginWidth  ;
        tvTitleA.setLayoutParams(tpParams_A);
        tvTitleA.setGravity( Gravity.CENTER_VERTICAL);
        itemlayout.addView(tvTitleA  );// Add to Layout



        // Add IconA  ////////////////////////////////////////////////////////////////////////////////////////

        m_pIcons[id] = new ImageView(this);
        m_pIcons[id].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams( icon_widthPix, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Worked example at density 2 with exactWidth 648: the icon is 54 px wide, each gap is 52
        // and the side margin is 40, so the icon starts at 648 − 54 − 52 − 40 − 52 = 450 and ends
        // at 504.
        iconParams.leftMargin   = (int)(m_itemSize.exactWidth - icon_widthPix -gap_CheckBox_To_Icon_Px -iconMarginWidth -gap_CheckBox_To_Icon_Px);


        m_pIcons[id] .setLayoutParams(iconParams);
        itemlayout.addView(   m_pIcons[id] );
        ////////////////////////////////////////////////////////////////////////////////////////

        // Add Check Box
        m_pCheckBoxes[id] = new CheckBox(this);

        m_pCheckBoxes[id] .setTag(   id    );
        m_pCheckBoxes[id] .setId(   id   );
        m_pCheckBoxes[id] .setButtonTintList(  getColorStateList(R.color.lightblack) );

        RelativeLayout.LayoutParams checkboxParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        // In the same example the checkbox starts at 648 − 40 − 52 = 556, leaving a 52 px gap
        // after the icon's right edge at 504.
        checkboxParams.leftMargin = (int)(m_itemSize.exactWidth - iconMarginWidth  - gap_CheckBox_To_Icon_Px );

        m_pCheckBoxes[id].setLayoutParams( checkboxParams );
        // Each checkbox gets its own listener instance bound to this activity.
        m_pCheckBoxes[id].setOnClickListener(   new CheckBoxClickListener(this)    );

        itemlayout.addView(m_pCheckBoxes[id]  );

        m_settingsList.addView( itemlayout );
    }

    /**
     * Shows a long toast and replaces any toast still on screen, so fast toggles don't stack their
     * messages.
     */
    public final void showToast(String message)
    {
        dismissToast(); // Kill the existing Toast first
        m_toast = Toast.makeText(this, message, Toast.LENGTH_LONG);

        m_toast.show();

    }

    public void hideTrackSettings(View p_view) {
        m_trackSettingsLayout.setVisibility(View.INVISIBLE);
    }

    public LinearLayout m_trackSettingsLayout ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before any AppSettings.getInt call in onResume.
        AppSettings.preferences = getSharedPreferences( "UserDefaults",MODE_PRIVATE);

        // The static prefs field opens the same preference file name as AppSettings.preferences,
        // so the values written through it are the ones AppSettings reads on resume.
        prefs = getSharedPreferences( "UserDefaults",MODE_PRIVATE);

        m_rootLayout     = new RelativeLayout(this);
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT  );
        m_rootLayout.setLayoutParams(rootParams );


        m_settingsList     = new LinearLayout(this);
        m_settingsList.setOrientation(LinearLayout.VERTICAL);
        m_settingsList.setGravity( Gravity.CENTER );
        LinearLayout.LayoutParams ListParams = new LinearLayout.LayoutParams( ScrollView.LayoutParams.MATCH_PARENT,ScrollView.LayoutParams.MATCH_PARENT  );
        m_settingsList.setLayoutParams(ListParams );

        ScrollView scrollView    = new ScrollView(this);
        LinearLayout.LayoutParams ScrollbarParams = new LinearLayout.LayoutParams( ScrollView.LayoutParams.MATCH_PARENT,ScrollView.LayoutParams.MATCH_PARENT  );
        scrollView.setLayoutParams(ScrollbarParams );

        /////////////////////////////////////////////////////////////////////////////////////////////////////////////
        ImageView mosh_background = new ImageView(this);
        mosh_background.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        RelativeLayout.LayoutParams background_params = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT  );
        mosh_background.setLayoutParams( background_params);
        // FIT_XY set here replaces the CENTER_INSIDE set above, so the image is stretched over the
        // whole screen.
        mosh_background.setScaleType(ImageView.ScaleType.FIT_XY);
        int id = getResources().getIdentifier("wisch", "drawable", this.getPackageName() );
        mosh_background.setImageResource( id);
        m_rootLayout.addView( mosh_background);





        /////////////////////////////////////////////////////////////////////////////////////////////////////////////

        scrollView.addView( m_settingsList    );
        // The scroll view is added after the background image, so the list draws above it; the
        // Back button added at the end draws above both.
        m_rootLayout.addView(scrollView );

        float   scaleDensity         = getResources().getDisplayMetrics().density;
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        // use portrait orientation for the sizes
        if ( width > height ){
            // Only size is swapped, so a 1920x1080 landscape screen gives size.x = 1080 and rows
            // are sized from the shorter side in either orientation.
            int temp = height;
            size.y = size.x;
            size.x = temp;
        }

        float   margin_standard         =   18 *   scaleDensity;// dp Margin
        float   regularItemHeight           =   55 *   scaleDensity;
        // Row width is the short side minus an 18 dp margin on each side; at 1080 px and density 3
        // that is 1080 − 108 = 972 px.
        float   regularItemWidth        =  (float)(size.x -margin_standard*2.0);
        m_fcornerRadius                 = 6 * scaleDensity;

        // This must be set before the addSetting and addButton calls below, which read it.
        m_itemSize = new ButtonBounds(  regularItemWidth,  regularItemHeight  );

        // Settings headline TextView
        TextView tvTitle = new TextView(this);
        tvTitle.setText("Settings");
        tvTitle.setTextSize(26);
        tvTitle.setGravity(  Gravity.CENTER_HORIZONTAL  );
        tvTitle.setTextColor( getColor(R.color.black ) );
        LinearLayout.LayoutParams tpParamsHead = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
        tpParamsHead.setMargins(0, (int) (30.0*scaleDensity),0, (int) (20.0*scaleDensity)   );
        tvTitle.setLayoutParams(tpParamsHead);
        m_settingsList.addView(tvTitle);// Add to Layout



        Button btnBack = new Button(this);
        btnBack .setText("Back");
        btnBack .setTextSize(18);
        btnBack .setElevation(  10 );
        btnBack  .setAllCaps(false);
        btnBack .setTextColor(   getColor(R.color.black ) );
        float roundCorners   = 10            *   scaleDensity              ;
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(   (int)(80.0 * scaleDensity),(int) (40.0 * scaleDensity) );
        btnBack.setLayoutParams( btnParams );

        GradientDrawable roundshape = new GradientDrawable();
        roundshape.setShape( GradientDrawable.RECTANGLE);
        roundshape.setColor(   getColor(R.color.white) );
        roundshape.setAlpha(220);
        // Radii come as x/y pairs for top-left, top-right, bottom-right and bottom-left, so only
        // the bottom-right corner is rounded.
        roundshape.setCornerRadii( new float[] {0, 0,  0,0,  roundCorners ,roundCorners ,  0,0 } );
        btnBack.setBackground( roundshape );
        btnBack.setOnClickListener(   new BackClickListener(this)    );

        addSetting( 0, "Save as Png",  "savepng" );
        addSetting( 1, "Save to SD Card",  "sdcard" );
        addSetting( 2, "Hold Button during capture",  "holdcapture" );
        addSetting( 3, "Play Sounds",  "sound" );
        // The flag is raised only for the last row so extra space separates the rows from the
        // buttons, then it is lowered again.
        m_bExtralBottomMargin = true;
        addSetting(  4, "Force AVC",  "highcodec" );
        m_bExtralBottomMargin = false;



        addButton(  10 , "Read Tutorial"  );
        addButton(  11 , "Privacy Policy"  );
        // The flag is raised for the last button and stays set afterwards, so any later addSetting
        // or addButton call would inherit it.
        m_bExtralBottomMargin = true;
        addButton(  12 , "Rate Moshup"  );
        // Added to the root without position rules, so the button sits in the top-left corner over
        // the scrolling list.
        m_rootLayout.addView(btnBack );




        setContentView(m_rootLayout);
    }

    /**
     * onStart, onRestart, onWindowFocusChanged, onPause, onStop and onDestroy only delegate to the
     * superclass.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // icons must be loadet
        for (int km=0; km<5; km++) // restore each checkbox state and update its icon
        {
            // The stored value counts as checked only when it is exactly 1. This relies on
            // the AppSettings preferences from onCreate being set first and on all five checkboxes existing.
            int k  = AppSettings.getInt( km );
            m_pCheckBoxes[km].setChecked( k==1 );
            refreshIcon( km );
        }
    }



    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);



    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }



}
