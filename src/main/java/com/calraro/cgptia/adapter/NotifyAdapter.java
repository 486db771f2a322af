/*
 * Builds notification rows from stored NotificationModels. The details text is split on ":__:"
 * into the shown text and an optional picture URL.
 */
package com.calraro.cgptia.adapter;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.calraro.cgptia.R;
import com.calraro.cgptia.custom_interface.CONSTANT;
import com.calraro.cgptia.notification.NotificationModel;

import java.util.ArrayList;

/**
 * Notification rows: the text (of "text:__:image" for other notifications), its time, and the
 * picture of an other notification.
 */
public class NotifyAdapter extends RowAdapter {

    private final ArrayList<NotificationModel> list;

    public NotifyAdapter(Context context, Activity activity, ArrayList<NotificationModel> list) {
        super(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    void bind(int position, TextView title, TextView subTitle, ImageView image) {
        NotificationModel model = list.get(position);
        // For "Offer:__:pic.jpg" the title is "Offer" and pic.jpg is loaded; details without the
        // separator give a single part.
        String[] details = model.getNotify_details().split(":__:");
        title.setText(details[0]);
        subTitle.setText(model.getNotify_date_time());
        if (details.length > 1) {
            loadImage(details[1], image);
        } else {
            // With no picture part, photo notifications show the add-photo icon and all other
            // types show the event background.
            image.setImageResource(model.getNotify_type().equals(CONSTANT.NOTIFY_TYPE_PHOTO) ? R.drawable.ic_add_photo : R.drawable.event_bg);
        }
    }
}
