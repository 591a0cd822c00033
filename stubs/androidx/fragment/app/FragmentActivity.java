/*
 * Stand-in for androidx.fragment's FragmentActivity, which the host app brings. play-services-tasks
 * asks whether an activity is one when a task listener is tied to that activity
 * (addOnCompleteListener(Activity, ...)); the build does not unpack androidx.fragment.
 */
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
