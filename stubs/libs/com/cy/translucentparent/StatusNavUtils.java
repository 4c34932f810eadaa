// Stand-in for the TranslucentParent library (com.cy.translucentparent), which no registry here serves: called members only.
package com.cy.translucentparent;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class StatusNavUtils {
    public static void setStatusNavBarColor(Activity activity, int statusBarColor, int navigationBarColor) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusBarColor);
        window.setNavigationBarColor(navigationBarColor);
    }
}
