package com.caltavia.ttplugins.core.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.caltavia.ttplugins.core.TTPAppLifeCycleMgr;

/**
 * An activity with no view that starts another activity for a result (the Google sign-in UI) and
 * hands the result to the life-cycle manager, so the host activity needs no code for it.
 */
public class TTPEmptyActivity extends Activity {

    private static final String EXTRA_INTENT = "ttpIntent";
    private static final String EXTRA_REQUEST_CODE = "ttpRequestCode";

    private static TTPAppLifeCycleMgr lifeCycleMgr;

    public static void openActivityForGoogleSignIn(Activity activity, Intent intent, int requestCode, TTPAppLifeCycleMgr appLifeCycleMgr) {
        lifeCycleMgr = appLifeCycleMgr;
        activity.startActivity(new Intent(activity, TTPEmptyActivity.class)
                .putExtra(EXTRA_INTENT, intent)
                .putExtra(EXTRA_REQUEST_CODE, requestCode));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult((Intent) getIntent().getParcelableExtra(EXTRA_INTENT),
                    getIntent().getIntExtra(EXTRA_REQUEST_CODE, 0));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        lifeCycleMgr.onActivityResult(requestCode, resultCode, data);
        finish();
    }
}
