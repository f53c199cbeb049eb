/*
 * Checks manifest routing: the launcher intent and a velraria deep link each resolve to an
 * activity that, once created, starts AppActivity next. The deep-link case also checks that the
 * token query value is exposed through TestActivity.token in decoded form, that no "getIntent" log
 * line contains it either raw or decoded, and that a link without a token leaves the field null.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    /** Starts the activity that the manifest resolves the intent to; returns the one it opens next. */
    @SuppressWarnings("unchecked")
    private static Intent launch(Intent intent) throws Exception {
        // resolveActivity returns null when nothing matches, so an unregistered intent fails here
        // with NullPointerException.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        // The class is loaded by the name the manifest declares, so the test follows the declared
        // entry point.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(type, intent).create().get();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launcherAndDeepLinkOpenAppActivityAndKeepTokenOutOfLog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(AppActivity.class.getName(), launch(main).getComponent().getClassName());

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("velraria://host/open?id=1&token=a%20b%2Fc"));
        assertEquals(AppActivity.class.getName(), launch(link).getComponent().getClassName());
        // %20 and %2F decode to a space and a slash, which gives "a b/c".
        assertEquals("a b/c", TestActivity.token);
        assertFalse(ShadowLog.getLogsForTag("getIntent").isEmpty());
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("getIntent")) {
            assertFalse(item.msg, item.msg.contains("a b/c") || item.msg.contains("a%20b%2Fc"));
        }

        link = new Intent(Intent.ACTION_VIEW, Uri.parse("velraria://host/open?id=1"));
        assertEquals(AppActivity.class.getName(), launch(link).getComponent().getClassName());
        // The field is static and outlives the previous launch, so this shows that a link without
        // a token clears it.
        assertNull(TestActivity.token);
    }
}
