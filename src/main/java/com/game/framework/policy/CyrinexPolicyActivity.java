/*
 * Gates entry to the app behind a policy screen. onCreate reads the target activity's class name
 * from manifest meta-data, inflates the layout and loads HTML from assets into an
 * CyrinexPolicyLayout. If the stored consent flag is already true, it forwards straight to the
 * target. Confirming writes that flag to private SharedPreferences, hides the layout and forwards;
 * rejecting finishes. Forwarding copies this intent's extras to the target and always finishes
 * this activity.
 */
package com.game.framework.policy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class CyrinexPolicyActivity extends Activity {

    public static final String CYRINEX_POLICY_ACTIVITY_TAG = "CyrinexPolicy";

    private static final String CYRINEX_POLICY_ACTIVITY_EVENT = "CYRINEX_POLICY_ACTIVITY_EVENT";
    private static final String CYRINEX_POLICY_PREFERENCES = "CYRINEX_POLICY_PREFERENCES";
    private static final String CYRINEX_POLICY_ALLOWED_KEY = "CYRINEX_POLICY_ALLOWED";
    private static final String CYRINEX_POLICY_TARGET_ACTIVITY_KEY = "CYRINEX_POLICY_TARGET_ACTIVITY";
    private static final String CYRINEX_POLICY_CONTENT_FILE = "cyrinex_policy_content.html";
    private static final String CYRINEX_PERMISSION_CONTENT_FILE = "msdk_permission_content.html";
    private static final String CYRINEX_RESULT_FILE_NAME_KEY = "CYRINEX_RESULT_FILE_NAME";

    private static final int TDM_REPORT_SRC_ID = 2003;
    private static final int CYRINEX_PERMISSION_REQUEST_CODE = 0x00002710;

    CyrinexPolicyLayout mPolicyLayout;
    /**
     * Set in onCreate to the application context and read by prePolicyIsConfirm, so no finished
     * activity is kept.
     */
    private static Context sContext;
    private boolean isAllGranted = false;
    private ArrayList<String> mPermissions;
    private String targetActivity;

    /**
     * The view is resolved by resource name at runtime, so the layout must contain an id named
     * cyrinex_policy_layout.
     */
    private void initPolicyLayout() {
        int policyLayoutId = this.getResources().getIdentifier("cyrinex_policy_layout", "id", this.getPackageName());
        View policyLayoutView = this.findViewById(policyLayoutId);
        mPolicyLayout = new CyrinexPolicyLayout(this, policyLayoutView);
        mPolicyLayout.setOnClickListener(new CyrinexPolicyLayout.OnClickListener() {
            @Override
            public void onConfirmBtnClick() {
                Context context = CyrinexPolicyActivity.this.getApplicationContext();
                // The flag written here is what shouldShowPolicyLayout and prePolicyIsConfirm read
                // on later launches.
                SharedPreferences settings = context.getSharedPreferences(CYRINEX_POLICY_PREFERENCES, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean(CYRINEX_POLICY_ALLOWED_KEY, true);
                // apply writes asynchronously, so the navigation below does not wait for the disk.
                editor.apply();

                if (mPolicyLayout != null) {
                    mPolicyLayout.setLayoutVisibility(View.INVISIBLE);
                }
                navigateTargetActivity();
            }

            @Override
            public void onRejectBtnClick() {
                // Releases the layout's references before finishing, so no target activity is
                // started on rejection.
                mPolicyLayout.onDestroy();
                finish();
            }
        });
        String policyContent = readFromHtml(this, CYRINEX_POLICY_CONTENT_FILE);
        mPolicyLayout.setPolicyContentWithHtml(policyContent);
    }

    private void navigateTargetActivity() {
        try {
            Intent intent = new Intent(this, Class.forName(targetActivity));
            // Copies the incoming intent's extras so the target receives whatever was used to
            // launch this activity.
            intent.putExtras(getIntent());
            this.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        CyrinexPolicyActivity.this.finish();
    }

    public static boolean prePolicyIsConfirm() {
        try {
            // Before any instance has run onCreate, sContext is null; the resulting exception is
            // caught and false is returned.
            SharedPreferences settings = sContext.getSharedPreferences(CyrinexPolicyActivity.CYRINEX_POLICY_PREFERENCES, Context.MODE_PRIVATE);
            if (settings.getBoolean(CyrinexPolicyActivity.CYRINEX_POLICY_ALLOWED_KEY, false)) {
                return true;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return false;
    }

    private byte[] readFileFromAssets(Context context, String fileName) {
        InputStream inputStream = null;
        byte[] buffer = null;
        try {
            inputStream = context.getAssets().open(fileName);
            // The whole asset is sized by available() and read in one call; a read that returns -1
            // is only logged.
            int size = inputStream.available();
            buffer = new byte[size];
            if (inputStream.read(buffer) == -1) {
                Log.e(CYRINEX_POLICY_ACTIVITY_TAG, "read from asset error");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Null when the asset cannot be opened, because that exception is swallowed above.
        return buffer;
    }

    private String readFromHtml(Context context, String fileName) {
        byte[] result = readFileFromAssets(context, fileName);
        // Decodes the bytes with the platform default charset.
        return new String(result);
    }

    private void shouldShowPolicyLayout() {
        Context context = CyrinexPolicyActivity.this.getApplicationContext();
        SharedPreferences settings = context.getSharedPreferences(CYRINEX_POLICY_PREFERENCES, Context.MODE_PRIVATE);
        boolean isAllowed = settings.getBoolean(CYRINEX_POLICY_ALLOWED_KEY, false);
        // Only the already-consented case acts here; otherwise the policy layout stays on screen
        // and waits for a button tap.
        if (isAllowed) {
            navigateTargetActivity();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        //get MainActivityName from AndroidManifest
        try {
            // The class name comes from this activity's own meta-data entry
            // "android.app.MainActivityName". It is read before super.onCreate, and every path
            // into navigateTargetActivity depends on it.
            ActivityInfo info = this.getPackageManager().getActivityInfo(this.getComponentName(), PackageManager.GET_META_DATA);
            targetActivity = info.metaData.getString("android.app.MainActivityName");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        super.onCreate(savedInstanceState);

        sContext = getApplicationContext();

        try {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // On API 28 and later, the window extends into the display cutout and lays out full
            // screen behind the system bars.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(lp);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }

            int activityLayoutId = this.getResources().getIdentifier("activity_cyrinex_policy", "layout", this.getPackageName());
            this.setContentView(activityLayoutId);
            this.initPolicyLayout();
            this.shouldShowPolicyLayout();
        } catch (Throwable e) {
            e.printStackTrace();
            navigateTargetActivity();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPolicyLayout != null) {
            mPolicyLayout.onDestroy();
        }
        mPolicyLayout = null;
    }
}
