/*
 * Feeds side-bar rows to a list from mListData, which addItem fills in call order. getView
 * inflates a row only when there is none to recycle, caches its two views in a
 * SideBar_ListViewHolder stored as the view's tag, and restyles them on every bind. The image
 * string picks the row kind: null hides the image, an empty string shows the launcher icon,
 * "title" turns the row into a bold header, and any other value is loaded as an image through
 * Picasso.
 */
package com.valrofen.musicshare.musicshare;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SideBar_ListviewAdapter extends BaseAdapter {
    private Context mContext = null;
    /**
     * List order is row order; position n of the list is row n.
     */
    public ArrayList<SideBar_ListData> mListData = new ArrayList<SideBar_ListData>();

    public SideBar_ListviewAdapter(Context mContext) {
        super();
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return mListData.size();
    }

    @Override
    public Object getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes if earlier items are inserted or
        // removed.
        return position;
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public View getView(final int position, View convertView, ViewGroup parent) {
        SideBar_ListViewHolder holder;
        View view = convertView;

        // A null convertView means no row to reuse, so one is inflated and its holder kept in the
        // tag; otherwise the tag is the holder stored here earlier.
        if (view == null) {
            holder = new SideBar_ListViewHolder();
            LayoutInflater inflater =
                    (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.sidelist_item_image, null);
            holder.mImage = (ImageView) view.findViewById(R.id.image);
            holder.mTitle = (TextView) view.findViewById(R.id.image_title);
            view.setTag(holder);
        } else {
            holder = (SideBar_ListViewHolder) view.getTag();
        }
        SideBar_ListData mData = mListData.get(position);

        // Makes the image visible again in case this recycled row was last bound to a header or an
        // imageless item, which hid it.
        if (mData.mImage != null) {
            holder.mImage.setVisibility(View.VISIBLE);
        }
        if (mData.mTitle != null) {
            // Normal rows use 8pt text; the header branch below raises it to 10pt.
            holder.mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
        }
        // A recycled header view would keep its background and bold type.
        holder.mTitle.setBackgroundResource(0);
        holder.mTitle.setTypeface(null, Typeface.NORMAL);

        if (mData.mImage != null) {
            // For example, addItem("title", "Playlists", null) takes the second branch: image
            // gone, white background, 10pt bold black2 text.
            if ("".equals(mData.mImage)) {
                holder.mImage.setImageResource(R.mipmap.ic_launcher);
            } else if ("title".equals(mData.mImage)) {
                holder.mImage.setVisibility(View.GONE);
                holder.mTitle.setBackgroundResource(R.color.white);
                holder.mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PT, 10);
                holder.mTitle.setTextColor(mContext.getResources().getColor(R.color.black2));
                holder.mTitle.setTypeface(null, Typeface.BOLD);
            } else {
                // Any other non-null string is used as an image location; Picasso scales it to
                // fill the view, crops the centre, and shows the launcher icon until it loads.
                Picasso.with(this.mContext)
                        .load(mData.mImage)
                        .fit().centerCrop()
                        .placeholder(R.mipmap.ic_launcher)
                        .into(holder.mImage);
            }
        } else {
            holder.mImage.setVisibility(View.GONE);
        }
        holder.mTitle.setText(mData.mTitle);

        return view;
    }

    /**
     * Appends one row; getView reads only the image and title, and the url is just stored with
     * them.
     */
    public void addItem(String image, String title, String url) {
        SideBar_ListData addInfo = new SideBar_ListData();
        addInfo.mImage = image;
        addInfo.mTitle = title;
        addInfo.mURL = url;
        mListData.add(addInfo);
    }
}
