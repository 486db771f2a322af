/*
 * Rows for titles and numbers from two parallel lists, each with the launcher icon.
 */
package com.calraro.cgptia.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.calraro.cgptia.R;

import java.util.ArrayList;

/**
 * Important numbers: a title and its number.
 */
public class ImpNoAdapter extends RowAdapter {

    private final ArrayList<String> titles;
    private final ArrayList<String> numbers;

    public ImpNoAdapter(Context context, ArrayList<String> titles, ArrayList<String> numbers) {
        super(context);
        this.titles = titles;
        this.numbers = numbers;
    }

    @Override
    public int getCount() {
        // The count comes from titles, so numbers must be at least as long.
        return titles.size();
    }

    @Override
    void bind(int position, TextView title, TextView subTitle, ImageView image) {
        title.setText(titles.get(position));
        subTitle.setText(numbers.get(position));
        // Every row gets the same launcher icon because an entry has no picture of its own.
        image.setImageResource(R.mipmap.ic_launcher);
    }
}
