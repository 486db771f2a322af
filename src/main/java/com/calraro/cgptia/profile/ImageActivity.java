/*
 * Full-screen, zoomable viewer for one remote image. onCreate keeps the intent extras and starts
 * the information task. That task shows a blocking progress dialog and downloads and decodes the
 * "IMAGE" URL off the main thread into loaded_bitmap. It then shows the bitmap in a
 * SubsamplingScaleImageView, or finishes with a toast. The menu shows a download item only when
 * the extras contain "VISITINGCARD" and a delete item only with "DELETE"; download writes
 * loaded_bitmap as a PNG under external storage.
 */
package com.calraro.cgptia.profile;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.calraro.cgptia.BaseAppCompactActivity;
import com.calraro.cgptia.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

public class ImageActivity extends BaseAppCompactActivity
{
    SubsamplingScaleImageView imageView;
    private Bundle bundle;
    /**
     * Written by doInBackground and read by onPostExecute and by the download menu action.
     */
    private Bitmap loaded_bitmap;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_activity);
        setUpActionBar("Image");
        bundle=getIntent().getExtras();
        imageView = (SubsamplingScaleImageView) findViewById(R.id.imageView);
        try
        {
            // execute returns at once, so this catch covers only failures to start the task;
            // download failures are handled in onPostExecute.
            new information().execute("");
        } catch (Exception e)
        {
            e.printStackTrace();
            preToast("Try again");
            finish();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.view_image_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_image_delete);
        MenuItem menuItemdownload = menu.findItem(R.id.menu_image_download);

        // Both items start hidden and are enabled only by the presence of their key, whatever its
        // value.
        menuItem.setVisible(false);
        menuItemdownload.setVisible(false);

        if(bundle.containsKey("VISITINGCARD"))
        {
            menuItemdownload.setVisible(true);
        }
        if(bundle.containsKey("DELETE"))
        {
            menuItem.setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.menu_image_delete)
        {
            // Delete only shows a toast; nothing is removed.
            preToast("About to come");
        }
        else if(item.getItemId()==R.id.menu_image_download)
        {
            // mkdirs creates both nested folders in one call; its result is not checked.
            File myDir = new File(Environment.getExternalStorageDirectory(), "CGPTIA/Visiting card/");
            if (!myDir.exists())
            {
                myDir.mkdirs();
            }
            // The file name is the current time in milliseconds, so each save in a different
            // millisecond gets a new file.
            String path = myDir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".png";
            FileOutputStream outStream = null;
            try
            {
                outStream = new FileOutputStream(path);
                // PNG is lossless, so the quality value 100 has no effect on the output.
                loaded_bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (outStream != null)
                {
                    try {
                        outStream.close();
                        // The toast is shown only when the stream was opened and then closed
                        // without an IOException.
                        Toast.makeText(getApplicationContext(),"Image saved in CGPTIA folder.",Toast.LENGTH_SHORT).show();
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Every item, including the ones handled above, is also passed to the superclass, and its
        // return value is returned.
        return super.onOptionsItemSelected(item);
    }

    public class information extends AsyncTask<String, String, String>
    {
        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute()
        {
            pDialog = new ProgressDialog(ImageActivity.this);
            pDialog.setMessage("Fetching image...");
            pDialog.setIndeterminate(false);
            // The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params)
        {
            try
            {
                // Any failure (bad or missing URL, network error) is swallowed and leaves
                // loaded_bitmap null. decodeStream also returns null for data it cannot decode,
                // and try-with-resources closes the stream either way.
                URL url = new URL(bundle.getString("IMAGE"));
                try (BufferedInputStream in = new BufferedInputStream(url.openStream())) {
                    loaded_bitmap = BitmapFactory.decodeStream(in);
                }
            }
            catch (Exception e)
            {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String response)
        {
            if (pDialog.isShowing() && pDialog != null)
            {
                pDialog.dismiss();
            }
            // A null bitmap ends the activity, so the view and the download action only ever run
            // with a decoded image.
            if (loaded_bitmap == null)
            {
                preToast("Try again");
                finish();
                return;
            }
            // The decoded bitmap is handed to the view, which provides pinch zoom and panning.
            imageView.setImage(ImageSource.bitmap(loaded_bitmap));
        }
    }
}
