package com.valrofen.musicshare.musicshare;

/**
 * One side menu row, as SideBar_ListviewAdapter.addItem stores it.
 */
public class SideBar_ListData {

	public String mImage;
	public String mTitle;
	/**
	 * A null or empty URL makes the row open nothing.
	 */
	public String mURL;
}
