/*
 * Binds a list of QREvent records to the rows of a ListView. Each row shows the event name, the
 * mobile number after a "Mobile No. " prefix, and a QR image that Glide fetches over HTTP for the
 * record's payment id. Rows are recycled through a ViewHolder stored as the view tag.
 * QRListActivity builds the adapter on the very ArrayList it fills from the server, so the adapter
 * reads that list directly rather than a copy.
 */
package com.calraro.cgptia.fair;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.calraro.cgptia.R;

import java.util.ArrayList;

import me.taldevex.lib.qrmodule.encoding.QrGenerator;

public class QRCodeAdapter extends BaseAdapter {
    /**
     * Stored by reference from the constructor, with no copy made. getCount and getView read it on
     * every call, so its size must match the positions the ListView asks for.
     */
    private final ArrayList<QRListActivity.QREvent> mList;
    private final Context mContext;
    private LayoutInflater layoutInflater;

    public QRCodeAdapter(Context mContext, ArrayList<QRListActivity.QREvent> searchArrayList) {
        this.layoutInflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
        mList = searchArrayList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A null convertView means no recycled row is available. A new row is inflated and its
        // child views are cached in a ViewHolder tag, so later reuses of this row skip
        // findViewById.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.qr_code_list, parent, false);
            holder = new ViewHolder();

            holder.textEventName = (TextView) convertView.findViewById(R.id.textEventName);
            holder.textEventNumber = (TextView) convertView.findViewById(R.id.textEventNumber);
            holder.imgQR = (ImageView) convertView.findViewById(R.id.imgQR);
            convertView.setTag(holder);
        } else {
            // Rows handed back for reuse were inflated in the branch above, so their tag is the
            // ViewHolder set there and the cast holds.
            holder = (ViewHolder) convertView.getTag();
        }


        holder.textEventName.setText(mList.get(position).getEvent_name());
        holder.textEventNumber.setText("Mobile No. " + mList.get(position).getMobile());

        // When the payment id is null the Glide call is skipped. A recycled row then keeps
        // whatever image it showed for its previous position.
        String razorpayPaymentID = mList.get(position).getPayment_id();
        if (razorpayPaymentID != null) {
            // The payment id is appended as the data query value of a QR image web service. Glide
            // shows the loading drawable while it fetches and not_found if the request fails.
            Glide.with(mContext)
                    .load("https://api.qrserver.com/v1/create-qr-code/?size=300x300&data=" + razorpayPaymentID)
                    .placeholder(R.drawable.loading)
                    .error(R.drawable.not_found)
                    .into(holder.imgQR);
        }


        return convertView;
    }

    /**
     * Caches a row's two text views and its image view, so rebinding a recycled row needs no
     * further lookups.
     */
    static class ViewHolder {
        TextView textEventName, textEventNumber;
        ImageView imgQR;
    }

    private void dialogApprove(View view, int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        LayoutInflater inflater = LayoutInflater.from(mContext);
        final View dialogLayout = inflater.inflate(R.layout.alert_dialog_qr_code, null);
        final ImageView qrImage = (ImageView) dialogLayout.findViewById(R.id.imgnewQR);
        //generate code
        try {
            int color = ContextCompat.getColor(mContext, R.color.colorPrimary);
            Bitmap qrBitmap = new QrGenerator.Builder()
                    .content(mList.get(position).getPayment_id())
                    .qrSize(300)
                    .margin(2)
                    .color(color)
                    .bgColor(Color.WHITE)
                    .ecc(ErrorCorrectionLevel.H)
                    .overlay(mContext, R.mipmap.ic_launcher)
                    .overlaySize(100)
                    .overlayAlpha(255)
                    .overlayXfermode(PorterDuff.Mode.SRC_ATOP)
                    .encode();
            qrImage.setImageBitmap(qrBitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }


        builder.setView(dialogLayout);
        builder.show();
    }

}
