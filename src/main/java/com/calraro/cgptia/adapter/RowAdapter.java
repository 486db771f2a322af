package com.calraro.cgptia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calraro.cgptia.R;

/**
 * Shared row for the app's lists (R.layout.list_item: a picture, a title and a line under it).
 * Items are looked up by position in the callers' own lists, so getItem returns the position.
 */
public abstract class RowAdapter extends BaseAdapter {

    protected final Context context;

    RowAdapter(Context context) {
        this.context = context;
    }

    /**
     * Fills one row. An image of null leaves the picture empty.
     */
    abstract void bind(int position, TextView title, TextView subTitle, ImageView image);

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item, parent, false);
        }
        bind(position, (TextView) convertView.findViewById(R.id.txtTitle),
                (TextView) convertView.findViewById(R.id.txtSubTitle),
                (ImageView) convertView.findViewById(R.id.imgItem));
        return convertView;
    }

    void loadImage(String url, ImageView image) {
        if (url == null || url.isEmpty()) {
            image.setImageResource(R.mipmap.ic_launcher);
        } else {
            Glide.with(context).load(url).placeholder(R.drawable.loading).error(R.drawable.not_found).into(image);
        }
    }
}
