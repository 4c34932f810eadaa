/*
 * Hosts a bottom navigation bar bound to the nav_host_fragment NavController, so each menu item
 * switches destination. After that setup it starts an UpdateVersion check. Back is intercepted and
 * asks for confirmation before finishing.
 */
package com.pelrifen.ocensmartplan.activity;

import android.graphics.Color;
import android.os.Bundle;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.NavigationUI;

import com.cy.translucentparent.StatusNavUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.pelrifen.ocensmartplan.R;
import com.pelrifen.ocensmartplan.utils.UpdateVersion;

import me.leefeng.promptlibrary.PromptButton;
import me.leefeng.promptlibrary.PromptButtonListener;
import me.leefeng.promptlibrary.PromptDialog;

public class MainActivity extends BaseActivity {

    private PromptDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        dialog=new PromptDialog(this);
        dialog.getDefaultBuilder().loadingDuration(2000);
        //这里对状态栏和虚拟按键设置颜色，0代表透明
        StatusNavUtils.setStatusNavBarColor(this,  0, 0);
        BottomNavigationView navView = findViewById(R.id.nav_view);

        // Labels are shown on every item, not only the selected one.
        navView.setLabelVisibilityMode(NavigationBarView.LABEL_VISIBILITY_LABELED);
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupWithNavController(navView, navController);
        // Runs once per onCreate, after navigation is wired.
        new UpdateVersion(this).checkversion();
    }

    @Override
    public void onBackPressed() {
        // Each Back press builds a new PromptDialog, replacing the one created in onCreate.
        dialog = new PromptDialog(MainActivity.this);
        PromptButton ok = new PromptButton(getResources().getString(R.string.ok), new PromptButtonListener() {
            @Override
            public void onClick(PromptButton button) {
                finish();
            }
        });

        ok.setTextColor(Color.parseColor("#DAA520"));
        // Cancel has no listener, so choosing it never calls finish.
        PromptButton cancel=new PromptButton(getResources().getString(R.string.cancle), null);
        cancel.setTextColor(Color.parseColor("#DAA520"));
        // super.onBackPressed is not called, so the ok button's finish is the only way this
        // override ends the activity.
        dialog.showWarnAlert(getResources().getString(R.string.confirmlogout),cancel,ok);
    }
}
