/*
 * Event rows built from parallel lists of names and dates, with a fixed background picture.
 */
package com.calraro.cgptia.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.calraro.cgptia.R;

import java.util.ArrayList;

/**
 * Event rows. Each name carries its status after ":_:_:", as EventFragment builds it.
 */
public class EventAdapter extends RowAdapter {

    private final ArrayList<String> names;
    private final ArrayList<String> dates;

    public EventAdapter(Context context, ArrayList<String> names, ArrayList<String> dates) {
        super(context);
        this.names = names;
        this.dates = dates;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    void bind(int position, TextView title, TextView subTitle, ImageView image) {
        // For "Expo:_:_:open" the title is "Expo" and the subtitle is the date followed by "
        // OPEN". A name without the separator shows only the date.
        String[] nameAndStatus = names.get(position).split(":_:_:");
        title.setText(nameAndStatus[0]);
        subTitle.setText(dates.get(position) + (nameAndStatus.length > 1 ? "  " + nameAndStatus[1].toUpperCase() : ""));
        image.setImageResource(R.drawable.event_bg);
    }
}
