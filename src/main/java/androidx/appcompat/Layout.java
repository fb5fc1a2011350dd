/*
 * Maps layout names to distinct int values, and does nothing else: there are no methods and no
 * mutable state. Every field is public static final with a literal initializer, which makes it a
 * compile-time constant. The Java compiler copies such values into each class that reads them, so
 * editing a number here only reaches those callers once they are recompiled. Because they are
 * constants, the fields can also serve as switch case labels.
 */
package androidx.appcompat;

public final class Layout {
    /**
     * From here down to abc_tooltip, the values rise by exactly one per field in declaration
     * order, from 2131427328 through 2131427355, which covers 28 fields.
     */
    public static final int abc_action_bar_title_item = 2131427328;
    public static final int abc_action_bar_up_container = 2131427329;
    public static final int abc_action_menu_item_layout = 2131427330;
    public static final int abc_action_menu_layout = 2131427331;
    public static final int abc_action_mode_bar = 2131427332;
    public static final int abc_action_mode_close_item_material = 2131427333;
    public static final int abc_activity_chooser_view = 2131427334;
    public static final int abc_activity_chooser_view_list_item = 2131427335;
    public static final int abc_alert_dialog_button_bar_material = 2131427336;
    public static final int abc_alert_dialog_material = 2131427337;
    public static final int abc_alert_dialog_title_material = 2131427338;
    public static final int abc_cascading_menu_item_layout = 2131427339;
    public static final int abc_dialog_title_material = 2131427340;
    public static final int abc_expanded_menu_layout = 2131427341;
    public static final int abc_list_menu_item_checkbox = 2131427342;
    public static final int abc_list_menu_item_icon = 2131427343;
    public static final int abc_list_menu_item_layout = 2131427344;
    public static final int abc_list_menu_item_radio = 2131427345;
    public static final int abc_popup_menu_header_item_layout = 2131427346;
    public static final int abc_popup_menu_item_layout = 2131427347;
    public static final int abc_screen_content_include = 2131427348;
    public static final int abc_screen_simple = 2131427349;
    public static final int abc_screen_simple_overlay_action_mode = 2131427350;
    public static final int abc_screen_toolbar = 2131427351;
    public static final int abc_search_dropdown_item_icons_2line = 2131427352;
    public static final int abc_search_view = 2131427353;
    public static final int abc_select_dialog_material = 2131427354;
    public static final int abc_tooltip = 2131427355;
    /**
     * The sequence breaks here: 2131427355 is followed by 2131427359, a step of four.
     */
    public static final int custom_dialog = 2131427359;
    /**
     * Another gap follows, from 2131427359 to 2131427403; this value and the five after it then
     * run consecutively up to 2131427408.
     */
    public static final int notification_action = 2131427403;
    public static final int notification_action_tombstone = 2131427404;
    public static final int notification_template_custom_big = 2131427405;
    public static final int notification_template_icon_group = 2131427406;
    public static final int notification_template_part_chronometer = 2131427407;
    public static final int notification_template_part_time = 2131427408;
    /**
     * After 2131427408 the values resume at 2131427412 and stay consecutive to the end of the
     * class.
     */
    public static final int select_dialog_item_material = 2131427412;
    public static final int select_dialog_multichoice_material = 2131427413;
    public static final int select_dialog_singlechoice_material = 2131427414;
    public static final int support_simple_spinner_dropdown_item = 2131427415;
}
