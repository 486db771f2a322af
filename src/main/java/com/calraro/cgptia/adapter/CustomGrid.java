/*
 * Grid cells built from two parallel lists, with the name and the logo URL at the same index.
 */
package com.calraro.cgptia.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The category grid: each cell shows a category's logo and name.
 */
public class CustomGrid extends RowAdapter {

    private final ArrayList<String> names;
    private final ArrayList<String> images;

    public CustomGrid(Context context, ArrayList<String> names, ArrayList<String> images) {
        super(context);
        this.names = names;
        this.images = images;
    }

    @Override
    public int getCount() {
        // The count comes from names, so images must hold at least as many entries.
        return names.size();
    }

    @Override
    void bind(int position, TextView title, TextView subTitle, ImageView image) {
        title.setText(names.get(position));
        // The subtitle is cleared on every bind because recycled rows may still hold another
        // adapter's text.
        subTitle.setText("");
        loadImage(images.get(position), image);
    }
}
