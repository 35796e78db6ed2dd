/*
 * Caches a row's child views and is stored as that row view's tag, so recycled rows skip the
 * findViewById lookups.
 */
package com.cyvolio.appmarket.app.optimize.clean.appresidue;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AppResidueListViewAdapter$ItemViewHolder
{
    public RelativeLayout infoLayout;
    public ImageView icon;
    public TextView title;
    public TextView size;

    public LinearLayout checkboxLayout;
    public ImageView checkbox;
}
