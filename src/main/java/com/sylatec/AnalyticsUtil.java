/*
 * Wraps two analytics event builders behind static helpers and holds the numeric event ids and
 * bundle key names used with them. The plain methods send through the analytics_ut builder, and
 * each BeforeAgree variant sends the same way through the fantasy builder instead; AppApplication
 * uses the latter to record first launch. Each constant group pairs one event id with the key
 * strings for its Bundle. A key's suffix follows the constant's type word, so STRING keys end in
 * _s, INT in _l, DOUBLE in _d and BOOL in _b.
 */
package com.sylatec;

import android.os.Bundle;

import org.zenlatec.analytics.AnalyticsManager;
import org.zenlatec.analytics.biz.event.module.EventBuilder;

public class AnalyticsUtil {

    /**
     * Both builders are created once, when the class is first used, and shared by every call
     * below.
     */
    private static EventBuilder anylyticsUt = AnalyticsManager.createEventBuilder("analytics_ut");
    private static EventBuilder anylyticsFantasy = AnalyticsManager.createEventBuilder("fantasy");

    /**
     * Package-visible bundle filled by setUserProfile; putting an existing key again replaces its
     * value.
     */
    static Bundle userProfile = new Bundle();

    public static void logEvent(int key) {
        anylyticsUt.sendWithId(key);
    }

    public static void setUserProfile(String key, String value) {
        userProfile.putString(key, value);
    }

    /**
     * The bundle's keys pair with an event through the constant groups below, for example
     * XALEX_SHARE with XALEX_SHARE_URL_STRING.
     */
    public static void logEvent(int key, Bundle bundle) {
        anylyticsUt.sendWithBundle(key, bundle);
    }

    public static void logEventThenFlush(int key) {
        // Chains build().flushImmediately() before sending, whereas logEvent sends straight from
        // the shared builder.
        anylyticsUt.build().flushImmediately().sendWithId(key);
    }

    public static void logEventThenFlush(int key, Bundle bundle) {
        // Bundle form of the flush path; the caller's bundle is passed through as given.
        anylyticsUt.build().flushImmediately().sendWithBundle(key, bundle);
    }

    public static void countEvent(String event) {
        // Reports a named counter rather than a numeric event id.
        anylyticsUt.reportCount(event);
    }

    /**
     * Same as logEvent(int) but through the fantasy builder; AppApplication.recordFirstLaunch
     * calls this with XALEX_ACTIVATE without checking consent.
     */
    public static void logEventBeforeAgree(int key) {
        anylyticsFantasy.sendWithId(key);
    }

    public static void logEventBeforeAgree(int key, Bundle bundle) {
        // Bundle form on the fantasy builder; the same key constants apply.
        anylyticsFantasy.sendWithBundle(key, bundle);
    }

    public static void logEventThenFlushBeforeAgree(int key) {
        // Flush variant on the fantasy builder, mirroring logEventThenFlush.
        anylyticsFantasy.build().flushImmediately().sendWithId(key);
    }

    public static void logEventThenFlushBeforeAgree(int key, Bundle bundle) {
        anylyticsFantasy.build().flushImmediately().sendWithBundle(key, bundle);
    }

    public static void countEventBeforeAgree(String event) {
        // Counter reported through the fantasy builder instead of analytics_ut.
        anylyticsFantasy.reportCount(event);
    }

    /**
     * Each group starts with an int event id followed by the bundle keys for that event. Keys such
     * as from_source_s and name_s are shared by many events, so a key string means the field of
     * whichever event id it is sent with.
     */
    public static final int XALEX_CHECK = 67243125;
    /**
     * The only BOOL key in the class, ending in _b.
     */
    public static final String XALEX_CHECK_CHECKED_BOOL = "checked_b";
    public static final String XALEX_CHECK_FROM_SOURCE_STRING = "from_source_s";
    public static final String XALEX_CHECK_NAME_STRING = "name_s";

    /**
     * Click events can carry position both as position_s and as separate position_x_l and
     * position_y_l values, plus selection_position_l.
     */
    public static final int XALEX_CLICK = 67262581;
    public static final String XALEX_CLICK_ANIMATION_STRING = "animation_s";
    public static final String XALEX_CLICK_CATEGORY_STRING = "category_s";
    public static final String XALEX_CLICK_CONTAINER_STRING = "container_s";
    public static final String XALEX_CLICK_FLAG_STRING = "flag_s";
    public static final String XALEX_CLICK_FROM_PAGE_STRING = "from_page_s";
    public static final String XALEX_CLICK_FROM_SOURCE_STRING = "from_source_s";
    public static final String XALEX_CLICK_ID_STRING = "id_s";
    public static final String XALEX_CLICK_INPUT_LANGUAGE_STRING = "input_language_s";
    public static final String XALEX_CLICK_NAME_STRING = "name_s";
    public static final String XALEX_CLICK_PACKAGE_STRING = "package_s";
    public static final String XALEX_CLICK_POSITION_STRING = "position_s";
    public static final String XALEX_CLICK_POSITION_X_INT = "position_x_l";
    public static final String XALEX_CLICK_POSITION_Y_INT = "position_y_l";
    public static final String XALEX_CLICK_RESULT_CODE_STRING = "result_code_s";
    public static final String XALEX_CLICK_SELECTION_POSITION_INT = "selection_position_l";
    public static final String XALEX_CLICK_STYLE_STRING = "style_s";
    public static final String XALEX_CLICK_TEXT_STRING = "text_s";
    public static final String XALEX_CLICK_TO_DESTINATION_STRING = "to_destination_s";
    public static final String XALEX_CLICK_TYPE_STRING = "type_s";
    public static final String XALEX_CLICK_URL_STRING = "url_s";

    /**
     * Carries an event name with a numeric count under event_count_l.
     */
    public static final int XALEX_COUNT = 67297397;
    public static final String XALEX_COUNT_EVENT_COUNT_INT = "event_count_l";
    public static final String XALEX_COUNT_EVENT_NAME_STRING = "event_name_s";

    /**
     * Debug reuses the click key strings for flag, source, name, result code, text, destination
     * and type, and adds action_s.
     */
    public static final int XALEX_DEBUG = 67247477;
    public static final String XALEX_DEBUG_ACTION_STRING = "action_s";
    public static final String XALEX_DEBUG_FLAG_STRING = "flag_s";
    public static final String XALEX_DEBUG_FROM_SOURCE_STRING = "from_source_s";
    public static final String XALEX_DEBUG_NAME_STRING = "name_s";
    public static final String XALEX_DEBUG_RESULT_CODE_STRING = "result_code_s";
    public static final String XALEX_DEBUG_TEXT_STRING = "text_s";
    public static final String XALEX_DEBUG_TO_DESTINATION_STRING = "to_destination_s";
    public static final String XALEX_DEBUG_TYPE_STRING = "type_s";

    /**
     * Download mixes INT keys (file_size_l, retry_num_l, take_l) with one DOUBLE key,
     * download_speed_d.
     */
    public static final int XALEX_DOWNLOAD = 67240821;
    public static final String XALEX_DOWNLOAD_ACTION_STRING = "action_s";
    public static final String XALEX_DOWNLOAD_DOWNLOAD_LOCATION_STRING = "download_location_s";
    public static final String XALEX_DOWNLOAD_DOWNLOAD_SPEED_DOUBLE = "download_speed_d";
    public static final String XALEX_DOWNLOAD_FILE_SIZE_INT = "file_size_l";
    public static final String XALEX_DOWNLOAD_FILE_TYPE_STRING = "file_type_s";
    public static final String XALEX_DOWNLOAD_FROM_SOURCE_STRING = "from_source_s";
    public static final String XALEX_DOWNLOAD_ID_STRING = "id_s";
    public static final String XALEX_DOWNLOAD_LINK_ADDRESS_STRING = "link_address_s";
    public static final String XALEX_DOWNLOAD_NAME_STRING = "name_s";
    public static final String XALEX_DOWNLOAD_REF_URL_STRING = "ref_url_s";
    public static final String XALEX_DOWNLOAD_RESULT_CODE_STRING = "result_code_s";
    public static final String XALEX_DOWNLOAD_RESULT_INFO_STRING = "result_info_s";
    public static final String XALEX_DOWNLOAD_RETRY_NUM_INT = "retry_num_l";
    public static final String XALEX_DOWNLOAD_TAKE_INT = "take_l";
    public static final String XALEX_DOWNLOAD_TEXT_STRING = "text_s";

    /**
     * Hide events carry reason and trigger strings plus a numeric path_count_l.
     */
    public static final int XALEX_HIDE = 67247733;
    public static final String XALEX_HIDE_FLAG_STRING = "flag_s";
    public static final String XALEX_HIDE_NAME_STRING = "name_s";
    public static final String XALEX_HIDE_PATH_COUNT_INT = "path_count_l";
    public static final String XALEX_HIDE_REASON_STRING = "reason_s";
    public static final String XALEX_HIDE_TRIGGER_STRING = "trigger_s";

    /**
     * List edits describe the list type, the element, an action and a mode.
     */
    public static final int XALEX_LIST_EDIT = 67243381;
    public static final String XALEX_LIST_EDIT_ACTION_STRING = "action_s";
    public static final String XALEX_LIST_EDIT_ELEMENT_STRING = "element_s";
    public static final String XALEX_LIST_EDIT_FROM_SOURCE_STRING = "from_source_s";
    public static final String XALEX_LIST_EDIT_LIST_TYPE_STRING = "list_type_s";
    public static final String XALEX_LIST_EDIT_MODE_STRING = "mode_s";

    /**
     * Move events record both ends of the move, each as a string position and as separate x and y
     * keys.
     */
    public static final int XALEX_MOVE = 67241077;
    public static final String XALEX_MOVE_CATEGORY_STRING = "category_s";
    public static final String XALEX_MOVE_CONTAINER_STRING = "container_s";
    public static final String XALEX_MOVE_FROM_POSITION_STRING = "from_position_s";
    public static final String XALEX_MOVE_FROM_POSITION_X_INT = "from_position_x_l";
    public static final String XALEX_MOVE_FROM_POSITION_Y_INT = "from_position_y_l";
    public static final String XALEX_MOVE_FROM_SOURCE_STRING = "from_source_s";
    public static final String XALEX_MOVE_NAME_STRING = "name_s";
    public static final String XALEX_MOVE_PACKAGE_STRING = "package_s";
    public static final String XALEX_MOVE_RESULT_CODE_STRING = "result_code_s";
    public static final String XALEX_MOVE_TO_DESTINATION_STRING = "to_destination_s";
    public static final String XALEX_MOVE_TO_POSITION_STRING = "to_position_s";
    public static final String XALEX_MOVE_TO_POSITION_X_INT = "to_position_x_l";
    public static final String XALEX_MOVE_TO_POSITION_Y_INT = "to_position_y_l";
    public static final String XALEX_MOVE_TYPE_STRING = "type_s";

    /**
     * Operation repeats every move key string and adds action_s, trigger_s and url_s.
     */
    public static final int XALEX_OPERATION = 67244405;
    public static final String XALEX_OPERATION_ACTION_STRING = "action_s";
    public static final String XALEX_OPERATION_CATEGORY_STRING = "category_s";
    public static final String XALEX_OPERATION_CONTAINER_STRING = "container_s";
    public static final String XALEX_OPERATION_FROM_POSITION_STRING = "from_position_s";
    public static final String XALEX_OPERATION_FROM_POSITION_X_INT = "from_position_x_l";
    public static final String XALEX_OPERATION_FROM_POSITION_Y_INT = "from_position_y_l";
    public static final String XALEX_OPERATION_FROM_SOURCE_STRING = "from_source_s";
    public static final String XALEX_OPERATION_NAME_STRING = "name_s";
    public static final String XALEX_OPERATION_PACKAGE_STRING = "package_s";
    public static final String XALEX_OPERATION_RESULT_CODE_STRING = "result_code_s";
    public static final String XALEX_OPERATION_TO_DESTINATION_STRING = "to_destination_s";
    public static final String XALEX_OPERATION_TO_POSITION_STRING = "to_position_s";
    public static final String XALEX_OPERATION_TO_POSITION_X_INT = "to_position_x_l";
    public static final String XALEX_OPERATION_TO_POSITION_Y_INT = "to_position_y_l";
    public static final String XALEX_OPERATION_TRIGGER_STRING = "trigger_s";
    public static final String XALEX_OPERATION_TYPE_STRING = "type_s";
    public static final String XALEX_OPERATION_URL_STRING = "url_s";

    /**
     * Search keeps two engine keys, search_engine_s and inner_search_engine_s, beside the query.
     */
    public static final int XALEX_SEARCH = 67262837;
    public static final String XALEX_SEARCH_FROM_PAGE_STRING = "from_page_s";
    public static final String XALEX_SEARCH_FROM_SOURCE_STRING = "from_source_s";
    public static final String XALEX_SEARCH_INNER_SEARCH_ENGINE_STRING = "inner_search_engine_s";
    public static final String XALEX_SEARCH_POSITION_STRING = "position_s";
    public static final String XALEX_SEARCH_QUERY_STRING = "query_s";
    public static final String XALEX_SEARCH_SEARCH_ENGINE_STRING = "search_engine_s";
    public static final String XALEX_SEARCH_TAB_STRING = "tab_s";
    public static final String XALEX_SEARCH_TRIGGER_STRING = "trigger_s";
    public static final String XALEX_SEARCH_TYPE_STRING = "type_s";

    /**
     * Select has one INT key, index_l, beside name, source and trigger strings.
     */
    public static final int XALEX_SELECT = 67300725;
    public static final String XALEX_SELECT_FROM_SOURCE_STRING = "from_source_s";
    public static final String XALEX_SELECT_INDEX_INT = "index_l";
    public static final String XALEX_SELECT_NAME_STRING = "name_s";
    public static final String XALEX_SELECT_TRIGGER_STRING = "trigger_s";

    /**
     * State changes pair from_state_s with to_state_s under a name.
     */
    public static final int XALEX_SET_STATE = 67248245;
    public static final String XALEX_SET_STATE_FROM_STATE_STRING = "from_state_s";
    public static final String XALEX_SET_STATE_NAME_STRING = "name_s";
    public static final String XALEX_SET_STATE_TO_STATE_STRING = "to_state_s";

    /**
     * Share events describe the content by text, url, file type and source id, plus source and
     * destination.
     */
    public static final int XALEX_SHARE = 67241845;
    public static final String XALEX_SHARE_FILE_TYPE_STRING = "file_type_s";
    public static final String XALEX_SHARE_FROM_SOURCE_STRING = "from_source_s";
    public static final String XALEX_SHARE_SOURCE_ID_STRING = "source_id_s";
    public static final String XALEX_SHARE_TEXT_STRING = "text_s";
    public static final String XALEX_SHARE_TO_DESTINATION_STRING = "to_destination_s";
    public static final String XALEX_SHARE_TYPE_STRING = "type_s";
    public static final String XALEX_SHARE_URL_STRING = "url_s";

    /**
     * Show carries two INT keys, duration_l and interval_l, beside style, animation and container
     * strings.
     */
    public static final int XALEX_SHOW = 67240565;
    public static final String XALEX_SHOW_ANIMATION_STRING = "animation_s";
    public static final String XALEX_SHOW_CONTAINER_STRING = "container_s";
    public static final String XALEX_SHOW_DURATION_INT = "duration_l";
    public static final String XALEX_SHOW_FLAG_STRING = "flag_s";
    public static final String XALEX_SHOW_FROM_SOURCE_STRING = "from_source_s";
    public static final String XALEX_SHOW_INTERVAL_INT = "interval_l";
    public static final String XALEX_SHOW_NAME_STRING = "name_s";
    public static final String XALEX_SHOW_STYLE_STRING = "style_s";
    public static final String XALEX_SHOW_TEXT_STRING = "text_s";
    public static final String XALEX_SHOW_TYPE_STRING = "type_s";

    /**
     * Suggestion events use only hotword_s and input_s.
     */
    public static final int XALEX_SUGGESTION = 67247221;
    public static final String XALEX_SUGGESTION_HOTWORD_STRING = "hotword_s";
    public static final String XALEX_SUGGESTION_INPUT_STRING = "input_s";

    /**
     * Upload and VIP use the same two key strings, name_s and value_s, under different ids.
     */
    public static final int XALEX_UPLOAD = 67304821;
    public static final String XALEX_UPLOAD_NAME_STRING = "name_s";
    public static final String XALEX_UPLOAD_VALUE_STRING = "value_s";

    /**
     * URL request keys hold the url, its referring url and a result code.
     */
    public static final int XALEX_URL_REQUEST = 67244149;
    public static final String XALEX_URL_REQUEST_REFER_URL_STRING = "refer_url_s";
    public static final String XALEX_URL_REQUEST_RESULT_CODE_STRING = "result_code_s";
    public static final String XALEX_URL_REQUEST_URL_STRING = "url_s";

    public static final int XALEX_VIP = 67298165;
    public static final String XALEX_VIP_NAME_STRING = "name_s";
    public static final String XALEX_VIP_VALUE_STRING = "value_s";

    /**
     * Has no bundle keys; AppApplication sends it alone through logEventBeforeAgree.
     */
    public static final int XALEX_ACTIVATE = 84041845;

    /**
     * Game logic offers three generic slots of each kind (long, string and double), numbered 0 to
     * 2. The LONG constants carry the INT type word and the _l suffix.
     */
    public static final int XGAME_LOGIC = 84042613;
    public static final String XGAME_LOGIC_NAME_STRING = "name_s";
    public static final String XGAME_LOGIC_GAME_LONG0_INT = "game_long0_l";
    public static final String XGAME_LOGIC_GAME_LONG1_INT = "game_long1_l";
    public static final String XGAME_LOGIC_GAME_LONG2_INT = "game_long2_l";
    public static final String XGAME_LOGIC_GAME_STR0_STRING = "game_str0_s";
    public static final String XGAME_LOGIC_GAME_STR1_STRING = "game_str1_s";
    public static final String XGAME_LOGIC_GAME_STR2_STRING = "game_str2_s";
    public static final String XGAME_LOGIC_GAME_NUMBER0_DOUBLE = "game_number0_d";
    public static final String XGAME_LOGIC_GAME_NUMBER1_DOUBLE = "game_number1_d";
    public static final String XGAME_LOGIC_GAME_NUMBER2_DOUBLE = "game_number2_d";
}
