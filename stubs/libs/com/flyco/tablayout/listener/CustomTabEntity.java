// Stand-in for the FlycoTabLayout library (com.flyco.tablayout), which no registry here serves: called members only.
package com.flyco.tablayout.listener;

public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
