/*
 * Shows the app name and the installed version name, with a back button that closes the page.
 */
package com.lz.localgamebkzs.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lz.localgamebkzs.R;

/**
 * 关于我们: 应用名与版本号
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_app_name = findViewById(R.id.tv_app_name);
        tv_app_name.setText(R.string.app_name);
        TextView tv_version = findViewById(R.id.tv_version);
        // Starts empty so that, if the package lookup fails, the label still shows the "版本 "
        // prefix.
        String versionName = "";
        try {
            // Looks up this app's own package with flags 0, which is enough to read versionName.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        tv_version.setText("版本 " + versionName);
    }
}
