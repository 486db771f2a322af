/*
 * Rows filled from MemberModel objects, with the firm name as the title and the logo loaded
 * through RowAdapter.
 */
package com.calraro.cgptia.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.calraro.cgptia.model.MemberModel;

import java.util.ArrayList;

/**
 * Company rows: logo, company name, owners and categories.
 */
public class MemberAdapter extends RowAdapter {

    private final ArrayList<MemberModel> members;

    public MemberAdapter(Context context, ArrayList<MemberModel> members) {
        super(context);
        this.members = members;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    void bind(int position, TextView title, TextView subTitle, ImageView image) {
        MemberModel member = members.get(position);
        title.setText(member.getFirm_name());
        // Two lines under the title: the owner names, then the categories.
        subTitle.setText(member.getUser_name() + "\n" + member.getCategory());
        // A null or empty pic falls back to the launcher icon inside loadImage.
        loadImage(member.getPic(), image);
    }
}
