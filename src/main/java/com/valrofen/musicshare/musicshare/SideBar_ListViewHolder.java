/*
 * Holds one side-bar row's image and title views so recycled rows skip lookups.
 */
package com.valrofen.musicshare.musicshare;

import android.widget.ImageView;
import android.widget.TextView;

public class SideBar_ListViewHolder {

	public ImageView mImage;
	public TextView mTitle;
}
