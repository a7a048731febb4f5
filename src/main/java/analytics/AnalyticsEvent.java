/*
 * Lists the app's analytics event kinds, each tied to a fixed snake_case string kept in value;
 * AppStartLogger passes APP_START to both of its logging sinks.
 */
package analytics;

public enum AnalyticsEvent {
   TAP_CAROUSEL("tap_carousel"),
   BT_SEARCH("bt_search"),
   BT_CONNECT_SUCCESS("bt_connect_success"),
   BT_CONNECT_FAILURE("bt_connect_failure"),
   BT_DISCONNECT("bt_disconnect"),
   /**
    * The only constant used in the code shown here; AppStartLogger logs it once per start, with
    * the start type, the install id and the tokens.
    */
   APP_START("app_start"),
   ALLOW_USE_BT("allow_use_bt"),
   /**
    * The constant name is singular but its string is plural ("allow_send_notifications"), so
    * anything that matches on the logged string has to use value rather than the name.
    */
   ALLOW_SEND_NOTIFICATION("allow_send_notifications"),
   ALLOW_ACCESS_PHOTOS("allow_access_photos"),
   ALLOW_ACCESS_CAMERA("allow_access_camera"),
   WELDEVIK_CAMERA_SHOOT("weldevik_camera_shoot"),
   WELDEVIK_CAMERA_PRINT_SUCCESS("weldevik_camera_print_success"),
   SKETCH_PRINT_COLLECTION_ADD("sketch_print_collection_add"),
   SKETCH_PRINT_COLLECTION_REMOVE("sketch_print_collection_remove"),
   PRINT_IMAGE("print_image"),
   AR_PRINT_PLAY("ar_print_play"),
   AR_PRINT_SHOOT("ar_print_shoot"),
   AR_PRINT_SHARE("ar_print_share"),
   NETWORK_PRINT_MESSAGE("network_print_message"),
   NETWORK_PRINT_ANNIVERSARY_ADD("network_print_anniversary_add"),
   NETWORK_PRINT_ANNIVERSARY_REMOVE("network_print_anniversary_remove"),
   NETWORK_PRINT_SEND_SUCCESS("network_print_send_success"),
   NETWORK_PRINT_SEND_FAILURE("network_print_send_failure"),
   NETWORK_PRINT_DOWNLOAD("network_print_download"),
   NETWORK_PRINT_PRINT_SUCCESS("network_print_print_success"),
   /**
    * The string drops the second "print" ("network_print_delete"), so it cannot be derived from
    * the constant name.
    */
   NETWORK_PRINT_PRINT_DELETE("network_print_delete"),
   SETTINGS_PRINT_MODE("settings_print_mode"),
   PRINT_SUCCESS("print_success"),
   PRINT_FAILURE("print_failure"),
   SETTINGS_POWER_BUTTON_LIGHT("settings_power_button_light"),
   SETTINGS_AUTO_POWER_OFF("settings_auto_power_off"),
   SETTINGS_DATE_PRINT("settings_date_print"),
   FIRMWARE_UPDATE("firmware_update"),
   SETTINGS_PRIVACY("settings_privacy"),
   IMAGE_EDIT_WITH_TEXT("image_edit_with_text"),
   IMAGE_EDIT_WITH_STICKER("image_edit_with_sticker"),
   IMAGE_EDIT("image_edit"),
   SIMPLE_PRINT_PRINT_SUCCESS("simple_print_print_success"),
   FRAME_PRINT_PRINT_SUCCESS("frame_print_print_success"),
   COLLAGE_PRINT_PRINT_SUCCESS("collage_print_print_success"),
   SKETCH_PRINT_PRINT_SUCCESS("sketch_print_print_success"),
   PRINT_HISTORY_PRINT_SUCCESS("print_history_print_success"),
   AR_PRINT_PRINT_SUCCESS("ar_print_print_success"),
   PRINT_HISTORY_SAVE("print_history_save"),
   PRINT_HISTORY_DELETE("print_history_delete");

   /**
    * Fixed at construction, one per constant, and never changed afterwards.
    */
   public final String value;

   private AnalyticsEvent(String value) {
      this.value = value;
   }
}
