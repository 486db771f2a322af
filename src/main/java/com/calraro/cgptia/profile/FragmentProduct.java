/*
 * Shows a company's product images as a grid on a scrolling profile page. newInstance stores the
 * position and UserModel in the arguments; onCreateView reads them back and initView wires up the
 * grid. initView then either posts a Volley request for the company's product list or shows the
 * no-internet image. A non-empty response fills productImageModelList through manageStallResponse,
 * sets a GridAdapter that loads each cell with Glide, and only then attaches the scroll listener.
 * Tapping a cell opens ImageFullScreen1Activity with the whole list and the tapped index.
 */
package com.calraro.cgptia.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.calraro.cgptia.R;
import com.calraro.cgptia.StickyViewPager.NotifyingScrollView;
import com.calraro.cgptia.StickyViewPager.ScrollViewFragment;
import com.calraro.cgptia.model.GalleryModel;
import com.calraro.cgptia.model.UserModel;
import com.calraro.cgptia.volleyRequest.CustomRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentProduct extends ScrollViewFragment 
{
    public static final String TAG = FragmentPersonal.class.getSimpleName();
    private TextView txtNoProductImage;
    private GridView productImageGrid;
    /**
     * This same list object is handed to the GridAdapter and to the click handler, so both always
     * see the latest contents after manageStallResponse refills it.
     */
    private ArrayList<GalleryModel> productImageModelList = new ArrayList<GalleryModel>();
    private ImageView imgNoInternet;

    private UserModel userModel;

    public static Fragment newInstance(int position, UserModel userModel)
    {
        FragmentProduct f = new FragmentProduct();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putSerializable("user", userModel);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup container, Bundle savedInstanceState)
    {
        mPosition = getArguments().getInt("position");
        userModel = (UserModel) getArguments().getSerializable("user");
        mView = aInflater.inflate(R.layout.profile_product_activity, container, false);
        initView(mView);
        return mView;
    }

    /**
     * initialize the views and load the product images
     */
    private void initView(View view)
    {
        // The base class reads mScrollView when its scroll listener is attached, so it is assigned
        // before any data arrives.
        mScrollView = (NotifyingScrollView) view.findViewById(R.id.scrollview);
        productImageGrid = (GridView) view.findViewById(R.id.layoutProductGrid);
        txtNoProductImage = (TextView) view.findViewById(R.id.txtNoProductImage);
        imgNoInternet = (ImageView) view.findViewById(R.id.imgNoInternet);

        productImageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                Intent intImageFullScreenActivity = new Intent(getActivity(), ImageFullScreen1Activity.class);
                // The ArrayList is sent as a Serializable extra, so every GalleryModel in it must
                // serialize. "pos" matches the list index because the adapter maps grid position
                // straight to list index.
                intImageFullScreenActivity.putExtra("data", productImageModelList);
                intImageFullScreenActivity.putExtra("pos", position);
                intImageFullScreenActivity.putExtra("FROM_PRODUCT_VIEW", true);
                startActivity(intImageFullScreenActivity);
            }
        });
        // When offline, no request is made and nothing here retries later; only the no-internet
        // image is shown.
        if (isNetworkAvailable(getActivity())) 
        {
            callMyProductImageService();
        }
        else
        {
            productImageGrid.setVisibility(View.GONE);
            imgNoInternet.setVisibility(View.VISIBLE);
        }
    }

    /**
     * call to get the company's product images
     */
    private void callMyProductImageService() 
    {
        RequestQueue requestQueue = CustomRequest.queue(getActivity());
        Map<String, String> params = new HashMap<String, String>();
        // The profile's user id is sent as company_id, so the grid lists that company's products.
        params.put("company_id", userModel.getUser_id());
        Response.Listener<JSONObject> rep_listener = new Response.Listener<JSONObject>() 
        {
            @Override
            public void onResponse(JSONObject response)
            {
                try 
                {
                    // A missing or non-array "data" throws JSONException; it is only printed and
                    // the grid stays as first laid out. An empty array shows the "no product
                    // image" text instead.
                    JSONArray products = response.getJSONArray("data");
                    if (products.length() == 0) 
                    {
                        productImageGrid.setVisibility(View.GONE);
                        txtNoProductImage.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        manageStallResponse(products);
                    }
                } 
                catch (JSONException e) 
                {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener error_listner = new Response.ErrorListener() 
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Network and server errors are only logged; the screen keeps its initial state.
                Log.e("TAG", "ERROR in Product Image RESPONSE LISTENER");
            }
        };

        CustomRequest postRequest = new CustomRequest(Request.Method.POST, "http://api.example/api/v1/getProductList", params, rep_listener, error_listner);
        requestQueue.add(postRequest);
    }

    private void manageStallResponse(JSONArray products)
    {
        // Clearing first keeps a repeated response from appending duplicate images.
        productImageModelList.clear();
        for (int i = 0; i < products.length(); i++) 
        {
            // Each item has its own try, so an entry missing "id" or "image_path" is skipped while
            // the rest are still added.
            try
            {
                JSONObject product = products.getJSONObject(i);
                GalleryModel galleryModel = new GalleryModel();
                galleryModel.setId(product.getString("id"));
                galleryModel.setImage_path(product.getString("image_path"));
                productImageModelList.add(galleryModel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        productImageGrid.setAdapter(new GridAdapter(getActivity(), productImageModelList));
        // The scroll listener is attached only here, so offline, empty or failed loads leave it
        // unattached.
        setScrollViewOnScrollListener();
    }

    private class GridAdapter extends BaseAdapter
    {
        private final ArrayList<GalleryModel> mData;
        private final Context mContext;

        public GridAdapter(Context context, ArrayList<GalleryModel> data)
        {
            this.mContext = context;
            this.mData = data;
        }
        @Override
        public int getCount()
        {
            return mData.size();
        }
        @Override
        public Object getItem(int position)
        {
            return position;
        }
        @Override
        public long getItemId(int position)
        {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {

            ImageView imageView;
            if (convertView == null)
            {
                imageView = new ImageView(mContext);
                // Cell side = (display width − 40) / 4 pixels; on a 1080-pixel-wide display that
                // is 1040 / 4 = 260, giving square 260×260 cells.
                int width = (getActivity().getWindowManager().getDefaultDisplay().getWidth()) - 40;
                width = width / 4;
                imageView.setLayoutParams(new AbsListView.LayoutParams(width, width));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setPadding(2, 2, 2, 2);
            }
            else
            {
                // When a recycled cell is passed to Glide's into(), its earlier load is replaced,
                // so a reused cell does not show a stale image.
                imageView = (ImageView) convertView;
            }
            String url = mData.get(position).getImage_path();
            // The ic_products drawable shows while each image loads.
            Glide.with(getActivity()).load(url).fitCenter().placeholder(R.drawable.ic_products).into(imageView);
            return imageView;
        }
    }
}
