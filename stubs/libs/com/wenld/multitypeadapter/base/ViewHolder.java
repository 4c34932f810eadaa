// Stand-in for the com.wenld:multitypeadapter library, which no registry here serves: called members only.
package com.wenld.multitypeadapter.base;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class ViewHolder extends RecyclerView.ViewHolder {
    public ViewHolder(View itemView) {
        super(itemView);
    }

    public ViewHolder setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public <V extends View> V getView(int viewId) {
        return itemView.findViewById(viewId);
    }
}
