/*
 * Runs a swipeable multi-page tutorial whose page index drives the image, the background, the
 * title texts and the body text. onCreate reads FIRST_START, wires the skip button and image
 * switcher, and records the orientation before showing page 0. onTouchEvent turns a press and
 * release into changePage(±1), which clamps the index to 0..maxPage and redraws everything.
 * Orientation changes go through onConfigurationChanged, which reapplies margins and body text for
 * the kept page. On a first start, the button leads on to PermissionActivity; otherwise it only
 * closes the tutorial.
 */
package com.nortara.moshup;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import unnamed.AppSettings;
import unnamed.ChainResolver;

public class Tutorial extends Activity {
    /**
     * 0 means portrait and 1 landscape. It is set in onCreate before the first applyTextLayout,
     * which only acts on those two values.
     */
    public int orientationMode = -1;
    public float moveStartTouchX = 0;
    public RelativeLayout rl;
    /**
     * The last valid index into pages, which has nine entries (0..8). Pages 0 and 8 are blank and
     * show only the welcome or closing titles.
     */
    public int maxPage = 8;
    public int currentPage = 0;
    public Button skipButton;
    public boolean firstStart = false;
    public ImageSwitcher imageSwitcher;
    public TextView textViewWelcome;
    public TextView textViewTextTitle;
    public TextView textViewText;

    public String pages[] = {
            "   ",
            "Hold down the capture button to start recording.",
            "Now film something different.",
            "The first capture will merge with the motion of the second capture.",
            "To align the second recording with the first one\n" +
                    "you have two different preview modes.",
            "Don`t shake too much while moving your phone so the pixels\n" +
                    "from the first capture won't disappear so fast and you get cleaner results.",
            "Try to film in well lit environments to prevent noise in the image\n" +
                    "which raises the quality of the final video. Filming surfaces with structures helps as well.",
            "After you captured something you can repeat\n" +
                    "the last frame by holding the screen.",
            "   "
    };

    /**
     * Indexed by both currentPage and lastPage, so it must have at least maxPage+1 entries. All 24
     * entries are false, so changePage always ends in the plain white background branch.
     */
    public boolean pagesHasColor[] = {
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppSettings.preferences = getSharedPreferences("UserDefaults", Context.MODE_PRIVATE);

        Bundle extras = getIntent().getExtras();
        // getBoolean returns false when the key is missing, so a plain launch without the extra
        // behaves as a repeat viewing.
        if (extras != null) {
            firstStart = extras.getBoolean("FIRST_START");
        }

        setContentView(R.layout.tutorial_layout);
        rl = findViewById(R.id.rl);
        skipButton = findViewById(R.id.t_buttonSkip);
        if (firstStart) {
            skipButton.setText("Skip");
        }

        imageSwitcher = findViewById(R.id.t_imageSwitcher);
        textViewTextTitle = findViewById(R.id.t_textViewUber);
        textViewWelcome = findViewById(R.id.t_textViewWelcome);
        textViewText = findViewById(R.id.t_textViewText);

        textViewText.setTextColor(getColor(R.color.black));
        textViewText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        // When not a first start, the button keeps its layout label and only closes the tutorial,
        // returning to whatever started it.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (firstStart) {
                    Intent intent = new Intent(Tutorial.this, PermissionActivity.class);
                    Tutorial.this.startActivity(intent);
                    Tutorial.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
                finish();
            }
        });

        // The switcher asks this factory for the two views it alternates between, so each page
        // image fills the frame and keeps its aspect ratio.
        imageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {

            @Override
            public View makeView() {
                ImageView myView = new ImageView(getApplicationContext());
                myView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                myView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                return myView;
            }
        });

        Animation startAnim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        Animation endAnim = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);

        imageSwitcher.setInAnimation(startAnim);
        imageSwitcher.setOutAnimation(endAnim);

        Configuration config = getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientationMode = 1;	//landscape
        } else {
            orientationMode = 0;	//portrait
        }

        // Must follow the orientation check, because applyTextLayout picks margins from
        // orientationMode. changePage(0) then draws page 0 from the initial index 0.
        applyTextLayout();
        changePage(0);
    }

    /**
     * In portrait the regex turns each newline (and space) into a space, so the landscape line
     * breaks vanish. For example, "repeat\nthe last" becomes "repeat the last".
     */
    public final void updateBodyText() {
        String bodyText = this.pages[this.currentPage];
        if(orientationMode == 0) {
            bodyText =bodyText.replaceAll("[\\n ]"," ");
        }
        textViewText.setText(bodyText);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientationMode = 1;	//landscape
        } else {
            orientationMode = 0;	//portrait
        }
        // currentPage survives the change, so only the margins and the text wrapping for the same
        // page are redone.
        applyTextLayout();
        updateBodyText();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: // Wenn Bildschirm unten
                moveStartTouchX = event.getX();
                break;

            case MotionEvent.ACTION_UP:
                float moveStopTouchX = event.getX();
                // True whenever the finger ends less than 40 px to the right of where it started.
                // A tap (100→100) therefore advances a page, and only a move of 40 px or more to
                // the right (100→150) goes back.
                boolean movedLeft = (moveStartTouchX > moveStopTouchX - 40);
                if (movedLeft) { //right to left
                    changePage(+1);
                } else { //left to right
                    changePage(-1);
                }
                break;
        }
        // Returning false reports the event as unhandled to the framework. The page change has
        // already happened.
        return false;
    }

    /**
     * amount is a step relative to the current page, not an index. For example, -1 on page 0
     * clamps to 0 and still redraws that page.
     */
    public final void changePage(int amount) {
        int lastPage = this.currentPage;
        this.currentPage += amount;
        if (currentPage <= 0) {
            currentPage = 0;
        } else if (currentPage >= maxPage) {
            currentPage = maxPage;
            // Reaching the last page relabels the skip button on a first start. Swiping back does
            // not restore the old label.
            if (firstStart) {
                skipButton.setText("Start");
            }
        }

        // Page N shows the drawable tut_N+1, so tut_1 through tut_9 must exist. It is looked up by
        // name at runtime.
        imageSwitcher.setImageResource(getResources().getIdentifier("tut_" + (currentPage + 1), "drawable",
                getPackageName()));

        // The four cases fade between white and slate blue only when the colour state changes
        // between lastPage and the new page; otherwise the colour is set at once.
        if (pagesHasColor[currentPage]) {
            if (pagesHasColor[lastPage]) {
                rl.setBackgroundColor(Color.argb(255, 107, 130, 153));
            } else {
                ObjectAnimator anim = ObjectAnimator.ofObject(
                        rl, "backgroundColor", new ArgbEvaluator(),
                        Color.WHITE, Color.argb(255, 107, 130, 153));
                anim.setDuration(300);
                anim.start();
            }
        } else {
            if (pagesHasColor[lastPage]) {
                ObjectAnimator anim = ObjectAnimator.ofObject(
                        rl, "backgroundColor", new ArgbEvaluator(),
                        Color.argb(255, 107, 130, 153), Color.WHITE);
                anim.setDuration(300);
                anim.start();
            } else {
                rl.setBackgroundColor(Color.WHITE);
            }
        }

        if (currentPage == 0) {
            textViewTextTitle.setText("Welcome to MoshUp");
            textViewWelcome.setText(
                    "Thank you for purchasing and supporting the app.\n" +
                            "This quick tutorial shows what you can do with MoshUp.");
        } else if (currentPage == maxPage) {
            textViewTextTitle.setText("That`s it");
            textViewWelcome.setText(
                    "Have fun being creative with MoshUp and thank you for rating or sharing.\n\n" +
                            "There will be still some bugs on some phones.\n" +
                            "Let me know and i will try to fix it.\n" +
                            "On some devices the AVC Codec won`t work. If that happens " +
                            "it will be changed automatically to basic H264 after the first capture.\n\n" +
                            "Thank you :) \n" +
                            "#MoshUp");
        } else {
            textViewTextTitle.setText("");
            textViewWelcome.setText("");
        }

        // Called last so the body text matches the clamped currentPage and the current
        // orientation.
        updateBodyText();
    }

    /**
     * Only margins change between modes, with landscape wider at the sides and lower. The text
     * size is 14sp in both. The params must be set back for the new margins to take effect.
     */
    public final void applyTextLayout() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) textViewText.getLayoutParams();

        switch (orientationMode) {
            //Portrait
            case 0:
                lp.leftMargin = ChainResolver.dpToPx(8);
                lp.rightMargin = ChainResolver.dpToPx(8);
                lp.bottomMargin = ChainResolver.dpToPx(33);
                textViewText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                break;
            //Landscape
            case 1:
                lp.leftMargin = ChainResolver.dpToPx(15);
                lp.rightMargin = ChainResolver.dpToPx(15);
                lp.bottomMargin = ChainResolver.dpToPx(2);
                textViewText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                break;
        }

        textViewText.setLayoutParams(lp);
    }


}
