/*
 * Declares each stored setting as a typed preference (boolean, int, float, string or enum),
 * grouped by area into inner classes. Each group is an inner class so its declarations call the
 * outer model's boolean, int, float, string and enum builders and register on the same model, and
 * the outer field that creates each group runs while the model is constructed. The class is
 * abstract: the DataStore in FlorisApplication builds it through FlorisPreferenceModelImpl, and
 * readers reach it through that store, as FlorisAppActivity does for the internal group.
 */
package dev.garroren.florisboard.app

import dev.garroren.florisboard.app.setup.NotificationPermissionState
import dev.garroren.jetpref.datastore.model.PreferenceModel

/**
 * Every preference of the app, in groups. Each has its own storage key; structured values (the keyboard window config,
 * the subtypes) are stored as JSON strings.
 */
abstract class FlorisPreferenceModel : PreferenceModel() {
    val clipboard = Clipboard()
    /**
     * Keys follow the pattern group__name in snake case, e.g. historyNumGridColumnsPortrait is
     * stored under clipboard__history_num_grid_columns_portrait; a stored value is found only by
     * its key, so renaming a key brings back the default.
     */
    inner class Clipboard {
        val useInternalClipboard = boolean("clipboard__use_internal_clipboard", true)
        val syncToFloris = boolean("clipboard__sync_to_floris", true)
        val syncToSystem = boolean("clipboard__sync_to_system", false)
        val suggestionEnabled = boolean("clipboard__suggestion_enabled", true)
        val suggestionTimeout = int("clipboard__suggestion_timeout", 60)
        val historyEnabled = boolean("clipboard__history_enabled", true)
        val historyNumGridColumnsPortrait = int("clipboard__history_num_grid_columns_portrait", 2)
        val historyNumGridColumnsLandscape = int("clipboard__history_num_grid_columns_landscape", 4)
        val historyAutoCleanOldEnabled = boolean("clipboard__history_auto_clean_old_enabled", false)
        // The After values are stored apart from their Enabled switches, so a count set while its
        // switch is off is kept; both counts default to 20.
        val historyAutoCleanOldAfter = int("clipboard__history_auto_clean_old_after", 20)
        val historyAutoCleanSensitiveEnabled = boolean("clipboard__history_auto_clean_sensitive_enabled", true)
        val historyAutoCleanSensitiveAfter = int("clipboard__history_auto_clean_sensitive_after", 20)
        val historySizeLimitEnabled = boolean("clipboard__history_size_limit_enabled", false)
        // The limit of 100 is stored even though its switch, historySizeLimitEnabled, defaults to
        // off.
        val historySizeLimit = int("clipboard__history_size_limit", 100)
        val historyHideOnPaste = boolean("clipboard__history_hide_on_paste", true)
        val historyHideOnNextTextField = boolean("clipboard__history_hide_on_next_text_field", false)
        val clearPrimaryClipAffectsHistoryIfUnpinned = boolean("clipboard__clear_primary_clip_affects_history_if_unpinned", true)
    }

    val correction = Correction()
    /**
     * All four correction switches default to on except rememberCapsLockState.
     */
    inner class Correction {
        val autoCapitalization = boolean("correction__auto_capitalization", true)
        val autoSpacePunctuation = boolean("correction__auto_space_punctuation", true)
        val doubleSpacePeriod = boolean("correction__double_space_period", true)
        val rememberCapsLockState = boolean("correction__remember_caps_lock_state", false)
    }

    val devtools = Devtools()
    /**
     * Every devtools flag defaults to false, enabled included; each has its own key, so turning
     * enabled off does not reset the show flags.
     */
    inner class Devtools {
        val enabled = boolean("devtools__enabled", false)
        val showPrimaryClip = boolean("devtools__show_primary_clip", false)
        val showInputStateOverlay = boolean("devtools__show_input_state_overlay", false)
        val showSpellingOverlay = boolean("devtools__show_spelling_overlay", false)
        val showInlineAutofillOverlay = boolean("devtools__show_inline_autofill_overlay", false)
        val showKeyTouchBoundaries = boolean("devtools__show_key_touch_boundaries", false)
        val showDragAndDropHelpers = boolean("devtools__show_drag_and_drop_helpers", false)
        val showWindowResizeHandleBoundaries = boolean("devtools__show_window_resize_handle_boundaries", false)
    }

    val dictionary = Dictionary()
    /**
     * The two dictionary switches are independent keys and both default to on.
     */
    inner class Dictionary {
        val enableSystemUserDictionary = boolean("dictionary__enable_system_user_dictionary", true)
        val enableFlorisUserDictionary = boolean("dictionary__enable_floris_user_dictionary", true)
    }

    val emoji = Emoji()
    /**
     * Choices such as "default" or "auto_sort_prepend" are kept as plain strings, not enums, so
     * this model does not check them; any parsing into options happens where they are read.
     */
    inner class Emoji {
        val preferredSkinTone = string("emoji__preferred_skin_tone", "default")
        val preferredHairStyle = string("emoji__preferred_hair_style", "default")
        val historyEnabled = boolean("emoji__history_enabled", true)
        // The default "[]" is an empty JSON array, so emoji history starts empty until something
        // writes an array here.
        val historyData = string("emoji__history_data", "[]")
        val historyPinnedUpdateStrategy = string("emoji__history_pinned_update_strategy", "auto_sort_prepend")
        // Pinned history holds at most 10 by default and recent history, below, at most 90; the
        // two are stored separately.
        val historyPinnedMaxSize = int("emoji__history_pinned_max_size", 10)
        val historyRecentUpdateStrategy = string("emoji__history_recent_update_strategy", "auto_sort_prepend")
        val historyRecentMaxSize = int("emoji__history_recent_max_size", 90)
        val suggestionEnabled = boolean("emoji__suggestion_enabled", true)
        val suggestionType = string("emoji__suggestion_type", "inline_text")
        val suggestionUpdateHistory = boolean("emoji__suggestion_update_history", true)
        val suggestionCandidateShowName = boolean("emoji__suggestion_candidate_show_name", true)
        // By default suggestions need a query of 3 characters and show at most 5 candidates.
        val suggestionQueryMinLength = int("emoji__suggestion_query_min_length", 3)
        val suggestionCandidateMaxCount = int("emoji__suggestion_candidate_max_count", 5)
    }

    val gestures = Gestures()
    /**
     * Each gesture is stored as an action name string; the two thresholds at the end are plain
     * ints, 32 and 1900, with no unit given in this model.
     */
    inner class Gestures {
        val swipeUp = string("gestures__swipe_up", "shift")
        val swipeDown = string("gestures__swipe_down", "hide_keyboard")
        val swipeLeft = string("gestures__swipe_left", "switch_to_next_subtype")
        val swipeRight = string("gestures__swipe_right", "switch_to_prev_subtype")
        val spaceBarSwipeUp = string("gestures__space_bar_swipe_up", "no_action")
        val spaceBarSwipeLeft = string("gestures__space_bar_swipe_left", "move_cursor_left")
        val spaceBarSwipeRight = string("gestures__space_bar_swipe_right", "move_cursor_right")
        val spaceBarLongPress = string("gestures__space_bar_long_press", "show_input_method_picker")
        val deleteKeySwipeLeft = string("gestures__delete_key_swipe_left", "delete_characters_precisely")
        val deleteKeyLongPress = string("gestures__delete_key_long_press", "delete_character")
        val swipeDistanceThreshold = int("gestures__swipe_distance_threshold", 32)
        val swipeVelocityThreshold = int("gestures__swipe_velocity_threshold", 1900)
    }

    val glide = Glide()
    /**
     * Glide itself defaults to off while its trail and preview options default to on; each is a
     * separate key, so those values survive toggling glide.
     */
    inner class Glide {
        val enabled = boolean("glide__enabled", false)
        val showTrail = boolean("glide__show_trail", true)
        // The trail duration defaults to 200 and the preview refresh delay below to 150, both
        // plain ints.
        val trailDuration = int("glide__trail_duration", 200)
        val showPreview = boolean("glide__show_preview", true)
        val previewRefreshDelay = int("glide__preview_refresh_delay", 150)
        val immediateBackspaceDeletesWord = boolean("glide__immediate_backspace_deletes_word", true)
    }

    val inputFeedback = InputFeedback()
    /**
     * Audio and haptic each have the same five feat switches with the same defaults, only the
     * moving-swipe ones off; audio volume and haptic duration and strength each default to 50.
     */
    inner class InputFeedback {
        val audioEnabled = boolean("input_feedback__audio_enabled", true)
        val audioActivationMode = string("input_feedback__audio_activation_mode", "respect_system_settings")
        val audioVolume = int("input_feedback__audio_volume", 50)
        val audioFeatKeyPress = boolean("input_feedback__audio_feat_key_press", true)
        val audioFeatKeyLongPress = boolean("input_feedback__audio_feat_key_long_press", true)
        val audioFeatKeyRepeatedAction = boolean("input_feedback__audio_feat_key_repeated_action", true)
        val audioFeatGestureSwipe = boolean("input_feedback__audio_feat_gesture_swipe", true)
        val audioFeatGestureMovingSwipe = boolean("input_feedback__audio_feat_gesture_moving_swipe", false)
        val hapticEnabled = boolean("input_feedback__haptic_enabled", true)
        val hapticActivationMode = string("input_feedback__haptic_activation_mode", "respect_system_settings")
        val hapticVibrationMode = string("input_feedback__haptic_vibration_mode", "use_vibrator_directly")
        val hapticVibrationDuration = int("input_feedback__haptic_vibration_duration", 50)
        val hapticVibrationStrength = int("input_feedback__haptic_vibration_strength", 50)
        val hapticFeatKeyPress = boolean("input_feedback__haptic_feat_key_press", true)
        val hapticFeatKeyLongPress = boolean("input_feedback__haptic_feat_key_long_press", true)
        val hapticFeatKeyRepeatedAction = boolean("input_feedback__haptic_feat_key_repeated_action", true)
        val hapticFeatGestureSwipe = boolean("input_feedback__haptic_feat_gesture_swipe", true)
        val hapticFeatGestureMovingSwipe = boolean("input_feedback__haptic_feat_gesture_moving_swipe", false)
    }

    val internal = Internal()
    /**
     * FlorisAppActivity reads and writes isImeSetUp and notificationPermissionState; the three
     * version strings start at "0.0.0", and the enum preference starts at NOT_SET, which is the
     * value that triggers the permission request.
     */
    inner class Internal {
        val homeIsBetaToolboxCollapsed = boolean("internal__home_is_beta_toolbox_collapsed", false)
        val isImeSetUp = boolean("internal__is_ime_set_up", false)
        val versionOnInstall = string("internal__version_on_install", "0.0.0")
        val versionLastUse = string("internal__version_last_use", "0.0.0")
        val versionLastChangelog = string("internal__version_last_changelog", "0.0.0")
        val notificationPermissionState = enum("internal__notification_permission_state", NotificationPermissionState.NOT_SET)
    }

    val keyboard = Keyboard()
    /**
     * windowConfig defaults to "{}", an empty JSON object; the two font size multipliers are the
     * model's only float preferences and start at 1.0 in both orientations.
     */
    inner class Keyboard {
        val windowConfig = string("keyboard__window_config", "{}")
        val numberRow = boolean("keyboard__number_row", false)
        val hintedNumberRowEnabled = boolean("keyboard__hinted_number_row_enabled", true)
        val hintedNumberRowMode = string("keyboard__hinted_number_row_mode", "accent_priority")
        val hintedSymbolsEnabled = boolean("keyboard__hinted_symbols_enabled", true)
        val hintedSymbolsMode = string("keyboard__hinted_symbols_mode", "accent_priority")
        val utilityKeyEnabled = boolean("keyboard__utility_key_enabled", true)
        val utilityKeyAction = string("keyboard__utility_key_action", "dynamic_switch_language_emojis")
        val spaceBarMode = string("keyboard__space_bar_mode", "current_language")
        val capitalizationBehavior = string("keyboard__capitalization_behavior", "capslock_by_double_tap")
        val fontSizeMultiplierPortrait = float("keyboard__font_size_multiplier_portrait", 1.0f)
        val fontSizeMultiplierLandscape = float("keyboard__font_size_multiplier_landscape", 1.0f)
        val landscapeInputUiMode = string("keyboard__landscape_input_ui_mode", "dynamically_show")
        // Key spacing defaults to 5 vertically and 2 horizontally, and the long-press delay below
        // to 300, all plain ints.
        val keySpacingVertical = int("keyboard__key_spacing_vertical", 5)
        val keySpacingHorizontal = int("keyboard__key_spacing_horizontal", 2)
        val popupEnabled = boolean("keyboard__popup_enabled", true)
        val mergeHintPopupsEnabled = boolean("keyboard__merge_hint_popups_enabled", false)
        val longPressDelay = int("keyboard__long_press_delay", 300)
        val spaceBarSwitchesToCharacters = boolean("keyboard__space_bar_switches_to_characters", true)
        val incognitoDisplayMode = string("keyboard__incognito_display_mode", "display_behind_keyboard")
    }

    val localization = Localization()
    inner class Localization {
        val displayLanguageNamesIn = string("localization__display_language_names_in", "system_locale")
        val displayKeyboardLabelsInSubtypeLanguage = boolean("localization__display_keyboard_labels_in_subtype_language", false)
        // The default "en-US" equals the id of the first entry in the subtypes default below; the
        // two are separate keys, so nothing here keeps the active id among the stored subtypes.
        val activeSubtypeId = string("localization__active_subtype_id", "en-US")
        // The default is a JSON array of two subtype objects, each with id, languageTag and name;
        // edits replace the whole string.
        val subtypes = string(
            "localization__subtypes",
            """[{"id":"en-US","languageTag":"en-US","name":"English (US)"},{"id":"en-GB","languageTag":"en-GB","name":"English (UK)"}]""",
        )
    }

    val other = Other()
    /**
     * accentColor here and accentColor in Theme use different keys, other__accent_color and
     * theme__accent_color, so they are stored separately.
     */
    inner class Other {
        val settingsTheme = string("other__settings_theme", "auto")
        val accentColor = string("other__accent_color", "default")
        val settingsLanguage = string("other__settings_language", "auto")
        val showAppIcon = boolean("other__show_app_icon", true)
    }

    val physicalKeyboard = PhysicalKeyboard()
    inner class PhysicalKeyboard {
        val showOnScreenKeyboard = boolean("physical_keyboard__show_on_screen_keyboard", true)
    }

    val smartbar = Smartbar()
    /**
     * Layout, arrangement and placement are stored as plain strings; the expansion switches
     * default to off and the auto and animation switches to on.
     */
    inner class Smartbar {
        val enabled = boolean("smartbar__enabled", true)
        val layout = string("smartbar__layout", "suggestions_actions_shared")
        val actionArrangement = string("smartbar__action_arrangement", "default")
        val flipToggles = boolean("smartbar__flip_toggles", false)
        val sharedActionsExpanded = boolean("smartbar__shared_actions_expanded", false)
        val sharedActionsAutoExpandCollapse = boolean("smartbar__shared_actions_auto_expand_collapse", true)
        val sharedActionsExpandWithAnimation = boolean("smartbar__shared_actions_expand_with_animation", true)
        val extendedActionsExpanded = boolean("smartbar__extended_actions_expanded", false)
        val extendedActionsPlacement = string("smartbar__extended_actions_placement", "above_candidates")
    }

    val spelling = Spelling()
    /**
     * The language mode is a string choice; contacts default to off and user dictionary entries to
     * on.
     */
    inner class Spelling {
        val languageMode = string("spelling__language_mode", "use_system_languages")
        val useContacts = boolean("spelling__use_contacts", false)
        val useUdmEntries = boolean("spelling__use_udm_entries", true)
    }

    val suggestion = Suggestion()
    /**
     * Every suggestion switch defaults to on; the display mode and incognito mode are plain string
     * choices.
     */
    inner class Suggestion {
        val api30InlineSuggestionsEnabled = boolean("suggestion__api30_inline_suggestions_enabled", true)
        val enabled = boolean("suggestion__enabled", true)
        val displayMode = string("suggestion__display_mode", "dynamic_suggestions")
        val blockPossiblyOffensive = boolean("suggestion__block_possibly_offensive", true)
        val incognitoMode = string("suggestion__incognito_mode", "dynamic_on_off")
        val forceIncognitoModeFromDynamic = boolean("suggestion__force_incognito_mode_from_dynamic", true)
    }

    val theme = Theme()
    /**
     * The day and night theme ids default to floris_day and floris_night; sunriseTime and
     * sunsetTime are plain ints, 360 and 1080, and nothing here keeps one below the other.
     */
    inner class Theme {
        val mode = string("theme__mode", "follow_system")
        val dayThemeId = string("theme__day_theme_id", "floris_day")
        val nightThemeId = string("theme__night_theme_id", "floris_night")
        val accentColor = string("theme__accent_color", "default")
        val sunriseTime = int("theme__sunrise_time", 360)
        val sunsetTime = int("theme__sunset_time", 1080)
        val editorColorRepresentation = string("theme__editor_color_representation", "hex")
        val editorDisplayKbdAfterDialogs = boolean("theme__editor_display_kbd_after_dialogs", true)
        val editorLevel = string("theme__editor_level", "advanced")
    }
}
