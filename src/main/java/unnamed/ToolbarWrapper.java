/*
 * Adapts a support Toolbar to the ToolbarDecor contract. It keeps ActionBar.DISPLAY_* bits plus a
 * title, subtitle, logo, icon, navigation icon and custom view, and pushes them into the toolbar
 * through the update methods. setDisplayOptions compares the old and new bits, so only flags that
 * changed trigger updates. The constructor either reads ActionBar theme attributes (updateTitle
 * true) or derives the options from the toolbar's current state. It then settles the navigation
 * description and installs a NavigationClickListener, which reads windowCallback and menuPrepared
 * from this object when clicked.
 */
package unnamed;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

public class ToolbarWrapper implements ToolbarDecor {
    public Toolbar toolbar;
    /**
     * Bit set of ActionBar.DISPLAY_* flags; it starts at 0.
     */
    public int displayOptions;
    public View customView;
    public Drawable logo;
    public Drawable icon;
    public Drawable navIcon;
    public CharSequence navDescription;
    public int navDescriptionRes = 0;
    /**
     * Fallback used by updateNavigationIcon when navIcon is null.
     */
    public Drawable defaultNavIcon;
    public Window.Callback windowCallback;
    /**
     * True once a title came from the toolbar or the theme; it makes setWindowTitle ignore later
     * titles.
     */
    public boolean titleSet;
    public CharSequence title;


    public CharSequence subtitle;
    
    /**
     * NavigationClickListener forwards clicks only while this is true.
     */
    public boolean menuPrepared;

    public ToolbarWrapper(Toolbar toolbar, boolean updateTitle) {
        int defaultNavDescription = StringIds.abc_action_bar_up_description;
        this.toolbar = toolbar;
        title = toolbar.getTitle();
        subtitle = toolbar.getSubtitle();
        titleSet = title != null;
        navIcon = toolbar.getNavigationIcon();
        final Context context = toolbar.getContext();
        // A null attribute set means only values from the actionBarStyle theme style are read.
        // Both branches below end by recycling these values.
        final TintedAttributes values = TintedAttributes.obtain(context, null, StyleableIds.ActionBar,
                AttrIds.actionBarStyle, 0);
        defaultNavIcon = values.getDrawable(StyleableIds.ActionBar_homeAsUpIndicator);
        if (updateTitle) {
            final CharSequence title = values.getText(StyleableIds.ActionBar_title);
            if (!TextUtils.isEmpty(title)) {
                titleSet = true;
                this.title = title;
                // displayOptions is still 0 here, so this check fails during construction. The
                // toolbar receives the title when setDisplayOptions turns SHOW_TITLE on.
                if ((displayOptions & ActionBar.DISPLAY_SHOW_TITLE) != 0) {
                    this.toolbar.setTitle(title);
                }
            }
            final CharSequence subtitle = values.getText(StyleableIds.ActionBar_subtitle);
            if (!TextUtils.isEmpty(subtitle)) {
                this.subtitle = subtitle;
                if ((displayOptions & ActionBar.DISPLAY_SHOW_TITLE) != 0) {
                    this.toolbar.setSubtitle(subtitle);
                }
            }
            final Drawable logo = values.getDrawable(StyleableIds.ActionBar_logo);
            if (logo != null) {
                this.logo = logo;
                updateLogo();
            }
            final Drawable icon = values.getDrawable(StyleableIds.ActionBar_icon);
            if (icon != null) {
                setIcon(icon);
            }
            // The theme's up indicator is used only when the toolbar had no navigation icon of its
            // own.
            if (navIcon == null && defaultNavIcon != null) {
                navIcon = defaultNavIcon;
                updateNavigationIcon();
            }
            // Options are applied after all values are stored, so each bit that turns on from 0
            // pushes its stored value into the toolbar.
            setDisplayOptions(values.getInt(StyleableIds.ActionBar_displayOptions, 0));
            final int customNavId = values.getResourceId(StyleableIds.ActionBar_customNavigationLayout, 0);
            if (customNavId != 0) {
                final View customView = LayoutInflater.from(toolbar.getContext())
                        .inflate(customNavId, toolbar, false);
                // customView is still null during construction, so nothing is removed here. The
                // new view is added either at once, if SHOW_CUSTOM is already set, or by the
                // setDisplayOptions call below, which sees that bit change.
                if (this.customView != null && (displayOptions & ActionBar.DISPLAY_SHOW_CUSTOM) != 0) {
                    toolbar.removeView(this.customView);
                }
                this.customView = customView;
                if (customView != null && (displayOptions & ActionBar.DISPLAY_SHOW_CUSTOM) != 0) {
                    toolbar.addView(this.customView);
                }
                setDisplayOptions(displayOptions | ActionBar.DISPLAY_SHOW_CUSTOM);
            }
            final int height = values.getDimensionPixelSize(StyleableIds.ActionBar_height, 0);
            // A missing or zero height leaves the toolbar's layout params untouched.
            if (height > 0) {
                final ViewGroup.LayoutParams lp = toolbar.getLayoutParams();
                lp.height = height;
                toolbar.setLayoutParams(lp);
            }
            final int contentInsetStart = values.getDimensionPixelOffset(
                    StyleableIds.ActionBar_contentInsetStart, -1);
            final int contentInsetEnd = values.getDimensionPixelOffset(
                    StyleableIds.ActionBar_contentInsetEnd, -1);
            // -1 marks an inset as absent, and a missing side is clamped to 0. Example: start 16
            // with end absent gives (16, 0).
            if (contentInsetStart >= 0 || contentInsetEnd >= 0) {
                toolbar.ensureContentInsets();
                toolbar.mContentInsets.setRelative(
                        Math.max(contentInsetStart, 0), Math.max(contentInsetEnd, 0));
            }
            final int titleTextStyle = values.getResourceId(StyleableIds.ActionBar_titleTextStyle, 0);
            if (titleTextStyle != 0) {
                // The appearance is stored on the toolbar for title views created later and
                // applied to any title view that already exists.
                toolbar.mTitleTextAppearance = titleTextStyle;
                final TextView titleView = toolbar.mTitleTextView;
                if (titleView != null) {
                    titleView.setTextAppearance(context, titleTextStyle);
                }
            }
            final int subtitleTextStyle = values.getResourceId(
                    StyleableIds.ActionBar_subtitleTextStyle, 0);
            if (subtitleTextStyle != 0) {
                toolbar.mSubtitleTextAppearance = subtitleTextStyle;
                final TextView subtitleView = toolbar.mSubtitleTextView;
                if (subtitleView != null) {
                    subtitleView.setTextAppearance(context, subtitleTextStyle);
                }
            }
            final int popupTheme = values.getResourceId(StyleableIds.ActionBar_popupTheme, 0);
            if (popupTheme != 0) {
                toolbar.setPopupTheme(popupTheme);
            }
        } else {
            // Title, home and logo are shown by default, and home-as-up is added only when the
            // toolbar already has a navigation icon, which also becomes the default icon. The
            // field is assigned directly, so no update method runs here.
            int opts = ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_USE_LOGO;
            if (toolbar.getNavigationIcon() != null) {
                opts |= ActionBar.DISPLAY_HOME_AS_UP;
                defaultNavIcon = toolbar.getNavigationIcon();
            }
            displayOptions = opts;
        }
        values.wrapped.recycle();
        // navDescriptionRes starts at 0, so this runs whenever the string id is nonzero. The
        // loaded string is used only if the toolbar has no description yet.
        if (defaultNavDescription != navDescriptionRes) {
            navDescriptionRes = defaultNavDescription;
            if (TextUtils.isEmpty(toolbar.getNavigationContentDescription())) {
                navDescription = navDescriptionRes != 0 ? getContext().getString(navDescriptionRes) : null;
                updateNavigationDescription();
            }
        }
        // The description is then replaced with whatever the toolbar now reports.
        navDescription = toolbar.getNavigationContentDescription();
        // The listener is created last because its home item captures the title as it stands at
        // this point.
        toolbar.setNavigationOnClickListener(new NavigationClickListener(this));
    }

    public Context getContext() {
        return toolbar.getContext();
    }

    @Override
    public void setLogo(int resId) {
        // A resource id of 0 clears the logo.
        logo = resId != 0 ? CompatResources.getDrawable(getContext(), resId) : null;
        updateLogo();
    }

    @Override
    public void setWindowCallback(Window.Callback cb) {
        windowCallback = cb;
    }

    @Override
    public void setWindowTitle(CharSequence title) {
        // Once titleSet is true, window titles are ignored.
        if (!titleSet) {
            this.title = title;
            if ((displayOptions & ActionBar.DISPLAY_SHOW_TITLE) != 0) {
                this.toolbar.setTitle(title);
            }
        }
    }

    public final void updateNavigationDescription() {
        // The description applies only in home-as-up mode; explicit text is preferred, otherwise
        // the resource id is used.
        if ((displayOptions & ActionBar.DISPLAY_HOME_AS_UP) != 0) {
            if (TextUtils.isEmpty(navDescription)) {
                toolbar.setNavigationContentDescription(navDescriptionRes);
            } else {
                toolbar.setNavigationContentDescription(navDescription);
            }
        }
    }


    public void setDisplayOptions(int newOptions) {
        // XOR keeps the bits that differ. Example: old SHOW_HOME|SHOW_TITLE and new
        // SHOW_TITLE|HOME_AS_UP give SHOW_HOME|HOME_AS_UP, which refreshes the navigation and the
        // logo but leaves the title alone.
        final int changedOptions = displayOptions ^ newOptions;
        // The field is stored before the updates run, because each update method reads
        // displayOptions.
        displayOptions = newOptions;
        if (changedOptions != 0) {
            if ((changedOptions & ActionBar.DISPLAY_HOME_AS_UP) != 0) {
                if ((newOptions & ActionBar.DISPLAY_HOME_AS_UP) != 0) {
                    updateNavigationDescription();
                }
                updateNavigationIcon();
            }
            if ((changedOptions & (ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME)) != 0) {
                updateLogo();
            }
            if ((changedOptions & ActionBar.DISPLAY_SHOW_TITLE) != 0) {
                if ((newOptions & ActionBar.DISPLAY_SHOW_TITLE) != 0) {
                    toolbar.setTitle(title);
                    toolbar.setSubtitle(subtitle);
                } else {
                    toolbar.setTitle(null);
                    toolbar.setSubtitle(null);
                }
            }
            // Without a custom view, a change to SHOW_CUSTOM is ignored.
            if ((changedOptions & ActionBar.DISPLAY_SHOW_CUSTOM) != 0 && customView != null) {
                if ((newOptions & ActionBar.DISPLAY_SHOW_CUSTOM) != 0) {
                    toolbar.addView(customView);
                } else {
                    toolbar.removeView(customView);
                }
            }
        }
    }

    public final void updateNavigationIcon() {
        if ((displayOptions & ActionBar.DISPLAY_HOME_AS_UP) != 0) {
            // navIcon wins over the default, and clearing home-as-up hides the navigation button.
            toolbar.setNavigationIcon(navIcon != null ? navIcon : defaultNavIcon);
        } else {
            toolbar.setNavigationIcon(null);
        }
    }

    /**
     * With SHOW_HOME off the logo is cleared. With USE_LOGO on, the logo is used and falls back to
     * the icon; otherwise the icon is used.
     */
    public final void updateLogo() {
        Drawable logo = null;
        if ((displayOptions & ActionBar.DISPLAY_SHOW_HOME) != 0) {
            if ((displayOptions & ActionBar.DISPLAY_USE_LOGO) != 0) {
                logo = this.logo != null ? this.logo : icon;
            } else {
                logo = icon;
            }
        }
        toolbar.setLogo(logo);
    }


    @Override
    public CharSequence getTitle() {
        // Reads the toolbar rather than the stored title, so this returns null while SHOW_TITLE is
        // off.
        return toolbar.getTitle();
    }


    @Override
    public void setIcon(int resId) {
        // A resource id of 0 clears the icon.
        setIcon(resId != 0 ? CompatResources.getDrawable(getContext(), resId) : null);
    }

    @Override
    public void setIcon(Drawable d) {
        icon = d;
        updateLogo();
    }
}
