/*
 * Runs the app's permission step. On first run it shows an explanation screen with the app icon,
 * name, version and optional text, and its OK button starts the permission request. On later runs
 * it requests the permissions straight away, with no screen shown. In both paths the request goes
 * through GameSupport with its necessary-permission request code, and the system's answer is
 * handed to PermissionUtil.
 */
package com.velvorix.support.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.Group;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvorix.support.R;
import com.velvorix.support.base.GameSettings;
import com.velvorix.support.components.GameSupport;
import com.velvorix.support.utils.AppUtil;
import com.velvorix.support.utils.PermissionUtil;

public class GamePermissionActivity extends Activity implements View.OnClickListener {
    private Group groupPermission;
    private TextView tvPermissionAppName;
    private TextView tvPermissionAppVersion;
    private TextView tvPermissionContent;
    private ImageView ivPermissionAppIcon;
    private Button btnPermissionOK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.velvorix_support_permission_layout);
        // Views are bound only on first run. On later runs every view field stays null, so nothing
        // that touches them may run on that path.
        if (AppUtil.isFirstRun()) {
            initViews();
        } else {
            GameSupport.getInstance().requestNecessaryPermissions(this, GameSupport.getInstance().getNecessaryPermissionRequestCode());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Turning off the transition animation here stops a visible animation when this screen
        // gives way to the next one.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press is consumed so the user cannot leave before the permission step.
        // Key repeats and other keys keep their default behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result together with this activity, so PermissionUtil decides what happens
        // after the user answers.
        PermissionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(View v) {
        // Only the OK button has this listener, but the check keeps any other view from triggering
        // a request.
        if (v.equals(btnPermissionOK)) {
            GameSupport.getInstance().requestNecessaryPermissions(this, GameSupport.getInstance().getNecessaryPermissionRequestCode());
        }
    }

    private void changeUI() {
        groupPermission.setVisibility(View.VISIBLE);
        ivPermissionAppIcon.setImageDrawable(AppUtil.getAppInfo(this).loadIcon(getPackageManager()));
        tvPermissionAppName.setText(AppUtil.getAppInfo(this).loadLabel(getPackageManager()));
        tvPermissionAppVersion.setText(AppUtil.getVersionName());
        // The permission text is shown only when GameSettings supplies some. The scrolling
        // movement method lets long text scroll inside the TextView instead of being clipped.
        if (!TextUtils.isEmpty(GameSettings.permissionContent)) {
            tvPermissionContent.setMovementMethod(ScrollingMovementMethod.getInstance());
            tvPermissionContent.setText(GameSettings.permissionContent);
        }
    }

    private void initViews() {
        groupPermission = findViewById(R.id.group_permission);
        tvPermissionAppName = findViewById(R.id.tv_permission_app_name);
        tvPermissionAppVersion = findViewById(R.id.tv_permission_app_version);
        tvPermissionContent = findViewById(R.id.tv_permission_content);
        ivPermissionAppIcon = findViewById(R.id.iv_permission_app_icon);
        btnPermissionOK = findViewById(R.id.btn_permission_ok);
        btnPermissionOK.setOnClickListener(this);
        // changeUI reads every view bound above, so it must run after those findViewById calls.
        changeUI();
    }

}
