package com.renritix.pureweathering;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Toast;

/**
 * Settings on the default preferences file. Its one entry opens EditExtraCitiesActivity, which sets
 * needToShowToast when it deletes cities.
 */
public class SettingsActivity extends PreferenceActivity {
    public static boolean needToShowToast = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needToShowToast) {
            needToShowToast = false;
            Toast.makeText(this, R.string.cities_deleted, Toast.LENGTH_SHORT).show();
            // 让主界面回来时立即刷新
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putBoolean("need_refresh", true).apply();
        }
    }
}
