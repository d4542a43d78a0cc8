/*
 * Sends every activity, as it is created, through ScreenshotsManager along with its resources and
 * window, and that call decides whether screenshots are blocked for it; the callback is registered
 * once in onCreate and covers each activity created after that.
 */
package `in`.nortafen.android

import android.app.Activity
import android.app.Application
import android.os.Bundle
import `in`.nortafen.android.models.ScreenshotsManager

/** Applies the app-wide screenshot rule to every screen as it is created. */
class TmApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                ScreenshotsManager.disableScreenshotsForEntireAppIfRequired(activity.resources, activity.window)
            }

            // The interface requires these remaining lifecycle callbacks, and they have no work to
            // do here.
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }
}
