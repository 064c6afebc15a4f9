/*
 * Builds the lookup table of every declared preference and refuses to construct the model if two
 * declarations share a storage key. The init block pairs each preference object with a text label
 * naming the property path it was read from. It then groups those pairs by the preference's key
 * and throws if any group holds more than one pair. Only after that check passes does it fill
 * declaredPreferenceEntries, keyed by type and key together. The labels serve only the error
 * report; lookups go through the resulting map, which is fully assigned once construction returns.
 */
package dev.garroren.florisboard.app

import dev.garroren.jetpref.datastore.model.PreferenceData
import dev.garroren.jetpref.datastore.model.PreferenceModel
import dev.garroren.jetpref.datastore.runtime.PreferenceModelDuplicateKeyException

/**
 * Construction has two outcomes: it succeeds with a map built from the listed preferences, or it
 * fails with the duplicate-key exception. No instance can therefore exist with a half-built map or
 * with two declarations claiming the same key.
 */
class FlorisPreferenceModelImpl : FlorisPreferenceModel() {
    /**
     * Declared without an initializer and assigned exactly once, as the last step of init. Each
     * value is the same PreferenceData object listed in entries, stored under a TypedKey made from
     * that object's own type and key, so a lookup has to supply both parts.
     */
    override val declaredPreferenceEntries: Map<PreferenceModel.TypedKey, PreferenceData<*>>

    /**
     * Order matters here: the list is built first, validated second and turned into the map last,
     * so a duplicate key is reported before anything is stored in declaredPreferenceEntries.
     */
    init {
        // Each pair is (preference, label), where the label spells out the property path of the
        // preference on its left. The label is never compared with the preference's key; a
        // preference whose key differs from its path passes as long as the key is unique. A
        // preference left out of this list never reaches the map, because the map is built from
        // these pairs alone.
        val entries: List<Pair<PreferenceData<*>, String>> = listOf(
            clipboard.useInternalClipboard to "clipboard.useInternalClipboard",
            clipboard.syncToFloris to "clipboard.syncToFloris",
            clipboard.syncToSystem to "clipboard.syncToSystem",
            clipboard.suggestionEnabled to "clipboard.suggestionEnabled",
            clipboard.suggestionTimeout to "clipboard.suggestionTimeout",
            clipboard.historyEnabled to "clipboard.historyEnabled",
            clipboard.historyNumGridColumnsPortrait to "clipboard.historyNumGridColumnsPortrait",
            clipboard.historyNumGridColumnsLandscape to "clipboard.historyNumGridColumnsLandscape",
            clipboard.historyAutoCleanOldEnabled to "clipboard.historyAutoCleanOldEnabled",
            clipboard.historyAutoCleanOldAfter to "clipboard.historyAutoCleanOldAfter",
            clipboard.historyAutoCleanSensitiveEnabled to "clipboard.historyAutoCleanSensitiveEnabled",
            clipboard.historyAutoCleanSensitiveAfter to "clipboard.historyAutoCleanSensitiveAfter",
            clipboard.historySizeLimitEnabled to "clipboard.historySizeLimitEnabled",
            clipboard.historySizeLimit to "clipboard.historySizeLimit",
            clipboard.historyHideOnPaste to "clipboard.historyHideOnPaste",
            clipboard.historyHideOnNextTextField to "clipboard.historyHideOnNextTextField",
            clipboard.clearPrimaryClipAffectsHistoryIfUnpinned to "clipboard.clearPrimaryClipAffectsHistoryIfUnpinned",
            correction.autoCapitalization to "correction.autoCapitalization",
            correction.autoSpacePunctuation to "correction.autoSpacePunctuation",
            correction.doubleSpacePeriod to "correction.doubleSpacePeriod",
            correction.rememberCapsLockState to "correction.rememberCapsLockState",
            devtools.enabled to "devtools.enabled",
            devtools.showPrimaryClip to "devtools.showPrimaryClip",
            devtools.showInputStateOverlay to "devtools.showInputStateOverlay",
            devtools.showSpellingOverlay to "devtools.showSpellingOverlay",
            devtools.showInlineAutofillOverlay to "devtools.showInlineAutofillOverlay",
            devtools.showKeyTouchBoundaries to "devtools.showKeyTouchBoundaries",
            devtools.showDragAndDropHelpers to "devtools.showDragAndDropHelpers",
            devtools.showWindowResizeHandleBoundaries to "devtools.showWindowResizeHandleBoundaries",
            dictionary.enableSystemUserDictionary to "dictionary.enableSystemUserDictionary",
            dictionary.enableFlorisUserDictionary to "dictionary.enableFlorisUserDictionary",
            emoji.preferredSkinTone to "emoji.preferredSkinTone",
            emoji.preferredHairStyle to "emoji.preferredHairStyle",
            emoji.historyEnabled to "emoji.historyEnabled",
            emoji.historyData to "emoji.historyData",
            emoji.historyPinnedUpdateStrategy to "emoji.historyPinnedUpdateStrategy",
            emoji.historyPinnedMaxSize to "emoji.historyPinnedMaxSize",
            emoji.historyRecentUpdateStrategy to "emoji.historyRecentUpdateStrategy",
            emoji.historyRecentMaxSize to "emoji.historyRecentMaxSize",
            emoji.suggestionEnabled to "emoji.suggestionEnabled",
            emoji.suggestionType to "emoji.suggestionType",
            emoji.suggestionUpdateHistory to "emoji.suggestionUpdateHistory",
            emoji.suggestionCandidateShowName to "emoji.suggestionCandidateShowName",
            emoji.suggestionQueryMinLength to "emoji.suggestionQueryMinLength",
            emoji.suggestionCandidateMaxCount to "emoji.suggestionCandidateMaxCount",
            gestures.swipeUp to "gestures.swipeUp",
            gestures.swipeDown to "gestures.swipeDown",
            gestures.swipeLeft to "gestures.swipeLeft",
            gestures.swipeRight to "gestures.swipeRight",
            gestures.spaceBarSwipeUp to "gestures.spaceBarSwipeUp",
            gestures.spaceBarSwipeLeft to "gestures.spaceBarSwipeLeft",
            gestures.spaceBarSwipeRight to "gestures.spaceBarSwipeRight",
            gestures.spaceBarLongPress to "gestures.spaceBarLongPress",
            gestures.deleteKeySwipeLeft to "gestures.deleteKeySwipeLeft",
            gestures.deleteKeyLongPress to "gestures.deleteKeyLongPress",
            gestures.swipeDistanceThreshold to "gestures.swipeDistanceThreshold",
            gestures.swipeVelocityThreshold to "gestures.swipeVelocityThreshold",
            glide.enabled to "glide.enabled",
            glide.showTrail to "glide.showTrail",
            glide.trailDuration to "glide.trailDuration",
            glide.showPreview to "glide.showPreview",
            glide.previewRefreshDelay to "glide.previewRefreshDelay",
            glide.immediateBackspaceDeletesWord to "glide.immediateBackspaceDeletesWord",
            inputFeedback.audioEnabled to "inputFeedback.audioEnabled",
            inputFeedback.audioActivationMode to "inputFeedback.audioActivationMode",
            inputFeedback.audioVolume to "inputFeedback.audioVolume",
            inputFeedback.audioFeatKeyPress to "inputFeedback.audioFeatKeyPress",
            inputFeedback.audioFeatKeyLongPress to "inputFeedback.audioFeatKeyLongPress",
            inputFeedback.audioFeatKeyRepeatedAction to "inputFeedback.audioFeatKeyRepeatedAction",
            inputFeedback.audioFeatGestureSwipe to "inputFeedback.audioFeatGestureSwipe",
            inputFeedback.audioFeatGestureMovingSwipe to "inputFeedback.audioFeatGestureMovingSwipe",
            inputFeedback.hapticEnabled to "inputFeedback.hapticEnabled",
            inputFeedback.hapticActivationMode to "inputFeedback.hapticActivationMode",
            inputFeedback.hapticVibrationMode to "inputFeedback.hapticVibrationMode",
            inputFeedback.hapticVibrationDuration to "inputFeedback.hapticVibrationDuration",
            inputFeedback.hapticVibrationStrength to "inputFeedback.hapticVibrationStrength",
            inputFeedback.hapticFeatKeyPress to "inputFeedback.hapticFeatKeyPress",
            inputFeedback.hapticFeatKeyLongPress to "inputFeedback.hapticFeatKeyLongPress",
            inputFeedback.hapticFeatKeyRepeatedAction to "inputFeedback.hapticFeatKeyRepeatedAction",
            inputFeedback.hapticFeatGestureSwipe to "inputFeedback.hapticFeatGestureSwipe",
            inputFeedback.hapticFeatGestureMovingSwipe to "inputFeedback.hapticFeatGestureMovingSwipe",
            internal.homeIsBetaToolboxCollapsed to "internal.homeIsBetaToolboxCollapsed",
            internal.isImeSetUp to "internal.isImeSetUp",
            internal.versionOnInstall to "internal.versionOnInstall",
            internal.versionLastUse to "internal.versionLastUse",
            internal.versionLastChangelog to "internal.versionLastChangelog",
            internal.notificationPermissionState to "internal.notificationPermissionState",
            keyboard.windowConfig to "keyboard.windowConfig",
            keyboard.numberRow to "keyboard.numberRow",
            keyboard.hintedNumberRowEnabled to "keyboard.hintedNumberRowEnabled",
            keyboard.hintedNumberRowMode to "keyboard.hintedNumberRowMode",
            keyboard.hintedSymbolsEnabled to "keyboard.hintedSymbolsEnabled",
            keyboard.hintedSymbolsMode to "keyboard.hintedSymbolsMode",
            keyboard.utilityKeyEnabled to "keyboard.utilityKeyEnabled",
            keyboard.utilityKeyAction to "keyboard.utilityKeyAction",
            keyboard.spaceBarMode to "keyboard.spaceBarMode",
            keyboard.capitalizationBehavior to "keyboard.capitalizationBehavior",
            keyboard.fontSizeMultiplierPortrait to "keyboard.fontSizeMultiplierPortrait",
            keyboard.fontSizeMultiplierLandscape to "keyboard.fontSizeMultiplierLandscape",
            keyboard.landscapeInputUiMode to "keyboard.landscapeInputUiMode",
            keyboard.keySpacingVertical to "keyboard.keySpacingVertical",
            keyboard.keySpacingHorizontal to "keyboard.keySpacingHorizontal",
            keyboard.popupEnabled to "keyboard.popupEnabled",
            keyboard.mergeHintPopupsEnabled to "keyboard.mergeHintPopupsEnabled",
            keyboard.longPressDelay to "keyboard.longPressDelay",
            keyboard.spaceBarSwitchesToCharacters to "keyboard.spaceBarSwitchesToCharacters",
            keyboard.incognitoDisplayMode to "keyboard.incognitoDisplayMode",
            localization.displayLanguageNamesIn to "localization.displayLanguageNamesIn",
            localization.displayKeyboardLabelsInSubtypeLanguage to "localization.displayKeyboardLabelsInSubtypeLanguage",
            localization.activeSubtypeId to "localization.activeSubtypeId",
            localization.subtypes to "localization.subtypes",
            other.settingsTheme to "other.settingsTheme",
            other.accentColor to "other.accentColor",
            other.settingsLanguage to "other.settingsLanguage",
            other.showAppIcon to "other.showAppIcon",
            physicalKeyboard.showOnScreenKeyboard to "physicalKeyboard.showOnScreenKeyboard",
            smartbar.enabled to "smartbar.enabled",
            smartbar.layout to "smartbar.layout",
            smartbar.actionArrangement to "smartbar.actionArrangement",
            smartbar.flipToggles to "smartbar.flipToggles",
            smartbar.sharedActionsExpanded to "smartbar.sharedActionsExpanded",
            smartbar.sharedActionsAutoExpandCollapse to "smartbar.sharedActionsAutoExpandCollapse",
            smartbar.sharedActionsExpandWithAnimation to "smartbar.sharedActionsExpandWithAnimation",
            smartbar.extendedActionsExpanded to "smartbar.extendedActionsExpanded",
            smartbar.extendedActionsPlacement to "smartbar.extendedActionsPlacement",
            spelling.languageMode to "spelling.languageMode",
            spelling.useContacts to "spelling.useContacts",
            spelling.useUdmEntries to "spelling.useUdmEntries",
            suggestion.api30InlineSuggestionsEnabled to "suggestion.api30InlineSuggestionsEnabled",
            suggestion.enabled to "suggestion.enabled",
            suggestion.displayMode to "suggestion.displayMode",
            suggestion.blockPossiblyOffensive to "suggestion.blockPossiblyOffensive",
            suggestion.incognitoMode to "suggestion.incognitoMode",
            suggestion.forceIncognitoModeFromDynamic to "suggestion.forceIncognitoModeFromDynamic",
            theme.mode to "theme.mode",
            theme.dayThemeId to "theme.dayThemeId",
            theme.nightThemeId to "theme.nightThemeId",
            theme.accentColor to "theme.accentColor",
            theme.sunriseTime to "theme.sunriseTime",
            theme.sunsetTime to "theme.sunsetTime",
            theme.editorColorRepresentation to "theme.editorColorRepresentation",
            theme.editorDisplayKbdAfterDialogs to "theme.editorDisplayKbdAfterDialogs",
            theme.editorLevel to "theme.editorLevel",
        )

        // Every preference key may only be declared once; report all property names sharing a key.
        val duplicates = entries
            .groupBy { it.first.key }
            .filter { it.value.size > 1 }
            .mapValues { (_, pairs) -> pairs.map { it.second } }
        // Worked example: suppose two pairs carry preferences with key "a" and labels "x.one" and
        // "y.two". groupBy yields {a=[both pairs]}, the filter keeps that group because its size 2
        // is greater than 1, and mapValues turns it into {a=[x.one, y.two]}. A key used once is
        // dropped by the filter, so an empty result means every key is distinct. Grouping looks at
        // the key alone, so two preferences that share a key but differ in type are still rejected
        // here.
        if (duplicates.isNotEmpty()) {
            // Throwing from init aborts construction, so no caller receives an instance. The first
            // argument is a fixed class name string. The second is the label map built above,
            // which lists every colliding key with all of its labels at once rather than stopping
            // at the first clash.
            throw PreferenceModelDuplicateKeyException(
                "dev.garroren.florisboard.app.FlorisPreferenceModel",
                duplicates,
            )
        }

        // associateBy keeps the last element when two produced keys are equal, so without the
        // check above a repeated preference could silently replace an earlier one. At this point
        // every preference key in the list is distinct. The labels are dropped by the map step,
        // since they were needed only for the error report.
        declaredPreferenceEntries = entries
            .map { it.first }
            .associateBy { PreferenceModel.TypedKey(it.type, it.key) }
    }
}
