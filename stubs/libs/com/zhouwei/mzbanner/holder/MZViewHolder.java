// Stand-in for the MZBannerView library (com.zhouwei.mzbanner), which no registry here serves: called members only.
package com.zhouwei.mzbanner.holder;

import android.content.Context;
import android.view.View;

public interface MZViewHolder<T> {
    View createView(Context context);

    void onBind(Context context, int position, T data);
}
