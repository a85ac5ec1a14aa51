/*
 * Declares named int constants and nothing else, with no methods and no state. Each is a
 * compile-time constant, so javac copies its value into every class that uses it, and a changed
 * value only takes effect after those classes are recompiled. Values strictly ascend in
 * declaration order with no duplicates, though some integers in the range are skipped. Most names
 * come in _dark and _light pairs whose values are consecutive, with dark first.
 */
package unnamed;

/**
 * Being final, the class can't be subclassed. With no declared constructor Java gives it a public
 * no-argument one, though reading the constants needs no instance.
 */
public final class ResourceIds {
    public static final int abc_background_cache_hint_selector_material_dark = 2130968589;
    public static final int abc_background_cache_hint_selector_material_light = 2130968590;
    public static final int abc_btn_colored_borderless_text_material = 2130968591;
    public static final int abc_btn_colored_text_material = 2130968592;
    public static final int abc_color_highlight_material = 2130968593;
    public static final int abc_hint_foreground_material_dark = 2130968594;
    public static final int abc_hint_foreground_material_light = 2130968595;
    public static final int abc_input_method_navigation_guard = 2130968596;
    public static final int abc_primary_text_disable_only_material_dark = 2130968597;
    public static final int abc_primary_text_disable_only_material_light = 2130968598;
    public static final int abc_primary_text_material_dark = 2130968599;
    public static final int abc_primary_text_material_light = 2130968600;
    /**
     * The four abc_search_url_text constants take four consecutive values.
     */
    public static final int abc_search_url_text = 2130968601;
    public static final int abc_search_url_text_normal = 2130968602;
    public static final int abc_search_url_text_pressed = 2130968603;
    public static final int abc_search_url_text_selected = 2130968604;
    public static final int abc_secondary_text_material_dark = 2130968605;
    public static final int abc_secondary_text_material_light = 2130968606;
    /**
     * The six abc_tint constants run consecutively from here.
     */
    public static final int abc_tint_btn_checkable = 2130968607;
    public static final int abc_tint_default = 2130968608;
    public static final int abc_tint_edittext = 2130968609;
    public static final int abc_tint_seek_thumb = 2130968610;
    public static final int abc_tint_spinner = 2130968611;
    public static final int abc_tint_switch_track = 2130968612;
    public static final int accent_material_dark = 2130968613;
    public static final int accent_material_light = 2130968614;
    public static final int background_floating_material_dark = 2130968615;
    public static final int background_floating_material_light = 2130968616;
    public static final int background_material_dark = 2130968617;
    public static final int background_material_light = 2130968618;
    public static final int bright_foreground_disabled_material_dark = 2130968620;
    public static final int bright_foreground_disabled_material_light = 2130968621;
    public static final int bright_foreground_inverse_material_dark = 2130968622;
    public static final int bright_foreground_inverse_material_light = 2130968623;
    public static final int bright_foreground_material_dark = 2130968624;
    public static final int bright_foreground_material_light = 2130968625;
    public static final int button_material_dark = 2130968626;
    public static final int button_material_light = 2130968627;
    public static final int dim_foreground_disabled_material_dark = 2130968633;
    public static final int dim_foreground_disabled_material_light = 2130968634;
    public static final int dim_foreground_material_dark = 2130968635;
    public static final int dim_foreground_material_light = 2130968636;
    public static final int error_color_material_dark = 2130968637;
    public static final int error_color_material_light = 2130968638;
    public static final int foreground_material_dark = 2130968639;
    public static final int foreground_material_light = 2130968640;
    public static final int highlighted_text_material_dark = 2130968642;
    public static final int highlighted_text_material_light = 2130968643;
    /**
     * The material_ constants are not paired and are ordered as text by name within each colour,
     * so material_grey_50 falls between material_grey_300 and material_grey_600.
     */
    public static final int material_blue_grey_800 = 2130968645;
    public static final int material_blue_grey_900 = 2130968646;
    public static final int material_blue_grey_950 = 2130968647;
    public static final int material_deep_teal_200 = 2130968648;
    public static final int material_deep_teal_500 = 2130968649;
    public static final int material_grey_100 = 2130968650;
    public static final int material_grey_300 = 2130968651;
    public static final int material_grey_50 = 2130968652;
    public static final int material_grey_600 = 2130968653;
    public static final int material_grey_800 = 2130968654;
    public static final int material_grey_850 = 2130968655;
    public static final int material_grey_900 = 2130968656;
    /**
     * The two notification_ constants are unpaired and consecutive.
     */
    public static final int notification_action_color_filter = 2130968657;
    public static final int notification_icon_bg_color = 2130968658;
    public static final int primary_dark_material_dark = 2130968659;
    public static final int primary_dark_material_light = 2130968660;
    public static final int primary_material_dark = 2130968661;
    public static final int primary_material_light = 2130968662;
    public static final int primary_text_default_material_dark = 2130968663;
    public static final int primary_text_default_material_light = 2130968664;
    public static final int primary_text_disabled_material_dark = 2130968665;
    public static final int primary_text_disabled_material_light = 2130968666;
    public static final int ripple_material_dark = 2130968667;
    public static final int ripple_material_light = 2130968668;
    public static final int secondary_text_default_material_dark = 2130968669;
    public static final int secondary_text_default_material_light = 2130968670;
    public static final int secondary_text_disabled_material_dark = 2130968671;
    public static final int secondary_text_disabled_material_light = 2130968672;
    public static final int switch_thumb_disabled_material_dark = 2130968673;
    public static final int switch_thumb_disabled_material_light = 2130968674;
    public static final int switch_thumb_material_dark = 2130968675;
    public static final int switch_thumb_material_light = 2130968676;
    public static final int switch_thumb_normal_material_dark = 2130968677;
    public static final int switch_thumb_normal_material_light = 2130968678;
    /**
     * This is the last pair, and tooltip_background_light holds the highest value in the class.
     */
    public static final int tooltip_background_dark = 2130968681;
    public static final int tooltip_background_light = 2130968682;
}
