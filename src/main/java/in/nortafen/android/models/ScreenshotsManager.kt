/*
 * Sets screenshot blocking on an Android window from the string resource screenshots_mode, which
 * names one of the ScreenshotsMode constants. Each public method reads the mode again and sets
 * FLAG_SECURE only when the mode matches its own case: Blocked for the whole app,
 * BlockOnlyCoursePlayer for the course player. Allowed sets nothing.
 */
package `in`.nortafen.android.models

import android.content.res.Resources
import android.view.Window
import android.view.WindowManager
import `in`.nortafen.android.R

class ScreenshotsManager {
    enum class ScreenshotsMode {
        Allowed,
        Blocked,
        BlockOnlyCoursePlayer
    }

    companion object {
        private fun getCurrentScreenshotsMode(resources: Resources): ScreenshotsMode {
            return try {
                // valueOf matches the exact constant name and case, so "blocked" throws
                // IllegalArgumentException, and the catch then falls back to
                // BlockOnlyCoursePlayer.
                val modeCode = resources.getString(R.string.screenshots_mode)
                ScreenshotsMode.valueOf(modeCode)
            } catch (e: Exception) {
                ScreenshotsMode.BlockOnlyCoursePlayer
            }
        }

        private fun disableScreenshots(window: Window) {
            // Only sets the flag and never clears it, so a window stays protected once this runs.
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }

        fun disableScreenshotsForEntireAppIfRequired(resources: Resources, window: Window) {
            val screenshotsMode = getCurrentScreenshotsMode(resources)
            if (screenshotsMode == ScreenshotsMode.Blocked) {
                disableScreenshots(window)
            }
        }

        fun disableScreenshotsForCoursePlayerIfRequired(resources: Resources, window: Window) {
            val screenshotsMode = getCurrentScreenshotsMode(resources)
            if (screenshotsMode == ScreenshotsMode.BlockOnlyCoursePlayer) {
                disableScreenshots(window)
            }
        }
    }
}
