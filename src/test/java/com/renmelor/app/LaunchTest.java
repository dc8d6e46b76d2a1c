/*
 * Runs a first launch end to end under Robolectric. It checks that the application object is
 * OTTApp, builds SplashActivity from the package's launcher intent, and advances the main looper
 * three seconds until the splash starts OnboardingActivity. The onboarding screen is then built
 * from that intent, and its first ViewPager2 page title and button label are checked. The last
 * assertion ties a layout id in R to the resource name it resolves to.
 */
package com.renmelor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.renmelor.app.ui.OnboardingActivity;
import com.renmelor.app.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Starts the app as the system would: OTTApp from the manifest, then the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void firstRunLandsOnOnboardingFirstPage() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof OTTApp);
        // Asks the package manager for the launcher intent, as a home screen would.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.renmelor.app");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Three seconds of looper time let the splash's delayed step run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), next.getComponent().getClassName());
        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class, next).setup().get();
        // ViewPager2's first child is its internal RecyclerView, whose first child is the first
        // page on screen.
        RecyclerView page = (RecyclerView) ((androidx.viewpager2.widget.ViewPager2) onboarding.findViewById(R.id.pager)).getChildAt(0);
        TextView title = page.getChildAt(0).findViewById(R.id.title);
        assertEquals("RenmeLor Reseller", title.getText().toString());
        assertEquals("Next", ((Button) onboarding.findViewById(R.id.btn)).getText().toString());
        // R.java's numbers are the ones the compiled resources carry.
        assertEquals("activity_auth", onboarding.getResources().getResourceEntryName(R.layout.activity_auth));
    }
}
