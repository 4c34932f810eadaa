// Stand-in for the MZBannerView library (com.zhouwei.mzbanner), which no registry here serves: called members only.
package com.zhouwei.mzbanner.holder;

public interface MZHolderCreator<VH extends MZViewHolder> {
    VH createViewHolder();
}
