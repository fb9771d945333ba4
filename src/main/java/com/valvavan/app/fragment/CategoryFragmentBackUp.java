/*
 * Shows a grid of category images loaded from the server and reacts to taps on them. onViewCreated
 * attaches an empty adapter to the grid. A later call to onCheck sends the getIndexCmsInfo
 * request, whose handler replaces mCourses with the parsed "categories" array and tells the
 * adapter to redraw. A tap opens BaseCategoryActivity when the category type is "1", shows a
 * "development" toast when it is "2", and does nothing for any other type.
 */
package com.valvavan.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.valvavan.app.BaseCategoryActivity;
import com.valvavan.app.R;
import com.valvavan.app.beans.IndexCourse;
import com.valvavan.app.net.BaseAsyncHttpClient;
import com.valvavan.app.net.BaseAsyncHttpResponseHandler;
import com.valvavan.app.util.Const;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类Fragment
 */
public class CategoryFragmentBackUp extends BaseFragment{

    public static final String TAG = "CategoryFragment";

    private GridView mIndexList;

    private CourseAdapter mAdapter;

    /**
     * Starts empty, so the grid shows zero cells before the first response. The handler assigns a
     * new list to this field instead of filling the old one, and the adapter reads the field on
     * every call, so it sees the new list.
     */
    List<IndexCourse> mCourses = new ArrayList<IndexCourse>();

    public static CategoryFragmentBackUp newIntance(){
        return new CategoryFragmentBackUp();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.backup_category_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mIndexList = (GridView)view.findViewById(R.id.index_list);
        mIndexList.setOnItemClickListener(mItemClick);
        // parseData calls notifyDataSetChanged on this adapter, so onCheck's response has to
        // arrive after this method has run.
        mAdapter = new CourseAdapter();
        mIndexList.setAdapter(mAdapter);
    }

    private AdapterView.OnItemClickListener mItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // The position indexes mCourses directly, the same list getCount reports, so cell
            // positions and list entries line up.
            IndexCourse course = mCourses.get(position);
            if("1".equals(course.category_type)){
                Intent intent = new Intent(getActivity(), BaseCategoryActivity.class);
                startActivity(intent);
            } else if("2".equals(course.category_type)) {
                Const.showToast(getActivity(), getString(R.string.development));
            }

        }
    };

    @Override
    public void onCheck() {
        super.onCheck();
        getCurse();
    }

    /**
    * 获取Icon
    */
    private void getCurse() {
        BaseAsyncHttpClient client = new BaseAsyncHttpClient(getActivity());
        BaseAsyncHttpResponseHandler handler = new BaseAsyncHttpResponseHandler(getActivity()) {

            @Override
            public void parseData(int code, JsonObject data) {
                super.parseData(code, data);
                Gson gson = new Gson();
                // Gson builds a fresh list from the "categories" JSON array, mapping each element
                // onto IndexCourse fields.
                mCourses = gson.fromJson(data.get("categories"),
                      new TypeToken<List<IndexCourse>>(){}.getType());
                mAdapter.notifyDataSetChanged();
            }

        };
        RequestParams params = new RequestParams();
        // Passing false suppresses the progress dialog for this request. Message tips stay on, so
        // a non-zero body status still shows the server's msg as a toast.
        handler.showLoading(false);
        // The params start empty; getByMethod adds token, timestamp, system and version before
        // sending the GET.
        client.getByMethod("getIndexCmsInfo", params, handler);
    }


    public class CourseAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mCourses.size();
        }

        @Override
        public IndexCourse getItem(int position) {
            return mCourses.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View cv, ViewGroup parent) {
            Holder holer;
            // A new cell is inflated and its ImageView looked up only once. A recycled cell
            // carries its Holder in the view tag, so no lookup is repeated.
            if(cv == null){
                cv = mInflater.inflate(R.layout.index_item, parent, false);
                holer = new Holder();
                holer.img = (ImageView)cv.findViewById(R.id.course);
                cv.setTag(holer);
            } else {
                holer = (Holder)cv.getTag();
            }
            // The image is requested on every bind, so a recycled cell is pointed at the image_url
            // for its new position.
            ImageLoader.getInstance().displayImage(getItem(position).image_url, holer.img);
            return cv;
        }

        private class Holder{
            public ImageView img;
        }
    }
}
