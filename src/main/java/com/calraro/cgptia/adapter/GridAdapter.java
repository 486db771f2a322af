/*
 * Shows pictures in a grid of square ImageViews created in code, loading each GalleryModel's image
 * path with Glide.
 */
package com.calraro.cgptia.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.calraro.cgptia.R;
import com.calraro.cgptia.model.GalleryModel;

import java.util.ArrayList;

/**
 * A grid of product or event pictures.
 */
public class GridAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<GalleryModel> images;

    public GridAdapter(Context context, Activity activity, ArrayList<GalleryModel> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every view this adapter returns is an ImageView, so a recycled convertView can be cast
        // and reused.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            // 100 dp turned into pixels: at a density of 2.0 each cell is 200 × 200 px.
            int size = (int) (100 * context.getResources().getDisplayMetrics().density);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            // CENTER_CROP fills the square and trims the longer side of the picture.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // ic_products shows until Glide finishes; loading into a recycled view replaces that
        // view's earlier request.
        Glide.with(context).load(images.get(position).getImage_path()).placeholder(R.drawable.ic_products).into(imageView);
        return imageView;
    }
}
