/*
 * Walks the About screen and its subpages in the settings activity. Every test starts on About,
 * which @Before opens from Home. openRow scrolls a row into view, taps it, then checks the page
 * title and some of its text. The link rows are checked through the intent the activity started,
 * as recorded by Robolectric, not through any app that would handle it.
 */
package dev.garroren.florisboard.app

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import dev.garroren.florisboard.BuildConfig
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class SettingsScreensTest {
    @get:Rule
    val compose = createAndroidComposeRule<FlorisAppActivity>()

    @Before
    fun openAbout() {
        compose.onNodeWithText("Version, licenses and privacy").performClick()
        compose.onNodeWithText("AI-powered smart keyboard").assertExists()
    }

    private fun openRow(row: String, title: String, firstText: String) {
        // Scrolls first because lower rows can lie outside the visible area.
        compose.onNodeWithText(row).performScrollTo().performClick()
        // Takes the first match because a row label and its page title can be the same text, as
        // with What's New.
        compose.onAllNodesWithText(title)[0].assertExists()
        // A substring match lets a longer line of page text satisfy the check.
        compose.onAllNodesWithText(firstText, substring = true)[0].assertExists()
    }

    @Test
    fun versionInfoShowsBuildConfigValues() {
        openRow("Version", "Version info", "Version name")
        compose.onNodeWithText(BuildConfig.VERSION_NAME).assertExists()
        compose.onNodeWithText(BuildConfig.VERSION_CODE.toString()).assertExists()
        compose.onNodeWithText(BuildConfig.COMMIT_HASH).assertExists()
    }

    @Test
    fun whatsNewShowsTheRelease() = openRow("What's New", "What's New", "Version 1.0.0")

    @Test
    fun privacyPolicyShowsThePolicy() = openRow("Privacy policy", "Privacy Policy", "Last updated: March 2026")

    @Test
    fun projectLicenseShowsTheLicenceText() = openRow("Licensed under Apache 2.0", "Project license", "Apache License")

    @Test
    fun thirdPartyLicensesListTheLibraries() = openRow("Third-party licenses", "Third-party licenses", "AndroidX Activity")

    @Test
    fun backArrowReturnsToAbout() {
        openRow("Privacy policy", "Privacy Policy", "Last updated")
        compose.onNodeWithContentDescription("Back").performClick()
        compose.onNodeWithText("AI-powered smart keyboard").assertExists()
        // A second Back leaves About for Home, so each Back pops one screen.
        compose.onNodeWithContentDescription("Back").performClick()
        compose.onNodeWithText("AI account").assertExists()
    }

    @Test
    fun websiteOpensTheRepoUrlAndSupportAnEmail() {
        compose.onNodeWithText("Website").performScrollTo().performClick()
        // nextStartedActivity removes the oldest recorded intent, so each link's intent is read
        // exactly once.
        val intent = shadowOf(compose.activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse("https://code.example/northwind/florisboard"), intent.data)
        compose.onNodeWithText("Support").performScrollTo().performClick()
        val email = shadowOf(compose.activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO to Uri.parse("mailto:support@acmestudio.example"), email.action to email.data)
    }
}
