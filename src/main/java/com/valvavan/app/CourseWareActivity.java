/*
 * Lists the coursewares of a single course, whose id and title arrive as intent extras. onCreate
 * binds a WareAdapter to the list and sets the title. onResume calls the server's getCourseware
 * method for that id each time the screen resumes. The response handler builds one Ware per
 * element of the "wares" array and hands them all to the adapter.
 */
package com.valvavan.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.valvavan.app.beans.Ware;
import com.valvavan.app.beans.WareTest;
import com.valvavan.app.net.BaseAsyncHttpClient;
import com.valvavan.app.net.BaseAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class CourseWareActivity extends BaseActivity {
    public static final String COURSE_NAME = "course_name";
    public static final String COURSE_ID = "course_id";
    private ListView mWarList;
    private String mCourseId;
    private WareAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ware_main);
        setDefaultLeftListener();
        mAdapter = new WareAdapter(this);
        mWarList = (ListView) findViewById(R.id.ware_list);
        mWarList.setAdapter(mAdapter);
        String name = getIntent().getStringExtra(COURSE_NAME);
        mCourseId = getIntent().getStringExtra(COURSE_ID);
        if (!TextUtils.isEmpty(name)) {
            setTitle(name);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without a course id no request is made and the list keeps whatever it showed before.
        if (!TextUtils.isEmpty(mCourseId)) {
            getWares(mCourseId);
        }
    }

    private void getWares(String courseId) {
        BaseAsyncHttpClient httpclient = new BaseAsyncHttpClient(this);
        BaseAsyncHttpResponseHandler handler = new BaseAsyncHttpResponseHandler(this) {
            @Override
            public void parseData(int statusCode, JsonObject data) {
                super.parseData(statusCode, data);
                List<Ware> wares = new ArrayList<Ware>();
                JsonArray array = data.getAsJsonArray("wares");
                // Each element is mapped field by field. The scalar fields read with getAs… are
                // dereferenced directly, so every element must carry them with non-null values or
                // parsing throws.
                int size = array.size();
                for (int i = 0; i < size; i++) {
                    Ware ware = new Ware();
                    JsonObject json = array.get(i).getAsJsonObject();
                    ware.id = json.get("id").getAsString();
                    ware.name = json.get("name").getAsString();
                    ware.type = json.get("type").getAsInt();
                    ware.course_id = json.get("course_id").getAsString();
                    ware.is_seek = json.get("is_seek").getAsBoolean();
                    ware.study_status = json.get("study_status").getAsInt();
                    ware.exam = json.get("exam").getAsString();
                    ware.download_url = json.get("download_url").getAsString();
                    ware.play_address = json.get("play_address").getAsString();
                    Gson preGson = new Gson();
                    // The test fields go through Gson instead, so an absent pre_test or after_test
                    // yields null; middle_test is parsed as a list of WareTest.
                    ware.pre_test = preGson.fromJson(json.get("pre_test"), WareTest.class);
                    Gson afetGson = new Gson();
                    ware.after_test = afetGson.fromJson(json.get("after_test"), WareTest.class);
                    Gson midleGson = new Gson();
                    ware.middle_test = midleGson.fromJson(json.get("middle_test"),
                            new TypeToken<List<WareTest>>() {}.getType());
                    wares.add(ware);
                }
                // The adapter receives the complete list in one setData call, after every element
                // has been mapped.
                mAdapter.setData(wares);
            }
        };
        RequestParams params = new RequestParams();
        params.put(COURSE_ID, courseId);
        // The loading indicator is turned off for this request, unlike CourseQueryActivity's
        // course query.
        handler.showLoading(false);
        httpclient.getByMethod("getCourseware", params, handler);
    }
}
