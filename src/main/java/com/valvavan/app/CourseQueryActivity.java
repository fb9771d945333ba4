/*
 * Shows the courses of one category, filtered by level, as returned by the server's getCourses
 * method. onCreate reads the category name, id, level and optional keyword from the intent, hides
 * the level bar and checks the radio button for the requested level. onResume and every change of
 * the checked button call loadCurse, whose response handler fills the adapter, toggles the
 * empty-state text and reveals the level buttons the server lists. The chosen level lives in
 * mCourseType, which both the listener and loadCurse read.
 */
package com.valvavan.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.valvavan.app.beans.Course;
import com.valvavan.app.net.BaseAsyncHttpClient;
import com.valvavan.app.net.BaseAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class CourseQueryActivity extends BaseActivity {
    /** 课程体系 */
    public static final String CATEGORY_NAME = "category_name";
    /** 课程体系 */
    public static final String CATEGORY_ID = "category_id";
    /** 课程类型 */
    public static final String COURSE_TYPE = "course_type";
    /** 关键字 */
    public static final String KEY_WORD = "keyword";
    /** 课程类型 初级 */
    public static final int COURSE_TYPE_JUNIOR = 0;
    /** 课程类型 中级 */
    public static final int COURSE_TYPE_MIDDLE = 1;
    /** 课程类型 高级 */
    public static final int COURSE_TYPE_SENIOR = 2;
    /**
     * Each instance keeps its own three fields, set in onCreate from its intent; a missing type
     * extra means COURSE_TYPE_JUNIOR.
     */
    private int mCourseType = COURSE_TYPE_JUNIOR;
    /** 课程体系--分类ID */
    private String mCategoryId;
    /** 关键字 */
    private String mKeyWord;
    /**
     * The bar and its three buttons start hidden in onCreate, and refreshCourseType is the only
     * place that makes them visible again.
     */
    private RadioGroup mNav;
    private RadioButton mCourseJunior;
    private RadioButton mCourseMiddle;
    private RadioButton mCourseSenior;
    /** 课程 列表 */
    private List<Course> mCourses = new ArrayList<Course>();
    /** 课程 列表 */
    private ListView mCourseList;
    /** 课程 */
    private CourseAdapter mAdapter;
    private TextView mEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCourses.clear();
        setContentView(R.layout.course_query_main);
        mEmpty = (TextView) findViewById(R.id.empty);
        setDefaultLeftListener();
        String cateName = getIntent().getStringExtra(CATEGORY_NAME);
        if (!TextUtils.isEmpty(cateName)) {
            setTitle(cateName);
        }
        mCategoryId = getIntent().getStringExtra(CATEGORY_ID);
        mCourseType = getIntent().getIntExtra(COURSE_TYPE, COURSE_TYPE_JUNIOR);
        mKeyWord = getIntent().getStringExtra(KEY_WORD);
        mNav = (RadioGroup) findViewById(R.id.main_nav);
        mCourseJunior = (RadioButton) findViewById(R.id.course_type_junior);
        mCourseMiddle = (RadioButton) findViewById(R.id.course_type_middle);
        mCourseSenior = (RadioButton) findViewById(R.id.course_type_senior);
        mCourseList = (ListView) findViewById(R.id.course_list);
        mAdapter = new CourseAdapter(this);
        mCourseList.setAdapter(mAdapter);
        // 重置课程类型
        resetCourseType();
        // 设置选中
        switch (mCourseType) {
        // An unrecognised type from the intent falls to default, so no button is checked;
        // mCourseType keeps that value and is still sent to the server.
        case COURSE_TYPE_JUNIOR:
            mCourseJunior.setChecked(true);
            break;

        case COURSE_TYPE_MIDDLE:
            mCourseMiddle.setChecked(true);
            break;
        case COURSE_TYPE_SENIOR:
            mCourseSenior.setChecked(true);
            break;
        default:
            break;
        }
        // The listener is attached only after the initial setChecked, so checking the button here
        // does not trigger a load; the first request comes from onResume.
        mNav.setOnCheckedChangeListener(mListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen queries again with the current
        // category and level.
        loadCurse(mCategoryId, mCourseType);
    }

    private RadioGroup.OnCheckedChangeListener mListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Maps the checked button id to a level constant; for example, the middle button sets
            // 1. An id outside the three leaves mCourseType unchanged but still reloads.
            switch (checkedId) {
            case R.id.course_type_junior:
                mCourseType = COURSE_TYPE_JUNIOR;
                break;
            case R.id.course_type_middle:
                mCourseType = COURSE_TYPE_MIDDLE;
                break;
            case R.id.course_type_senior:
                mCourseType = COURSE_TYPE_SENIOR;
                break;
            default:
                break;
            }
            mCourses.clear();
            loadCurse(mCategoryId, mCourseType);
        }
    };

    /**
     * 重置 课程类型
     * */
    private void resetCourseType() {
        mNav.setVisibility(View.GONE);
        mCourseMiddle.setVisibility(View.GONE);
        mCourseSenior.setVisibility(View.GONE);
        mCourseJunior.setVisibility(View.GONE);
    }

    /**
     * 刷新 课程类型
     * */
    private void refreshCourseType(List<Course.CourseType> types) {
        // Null or a single level hides the bar, since there is nothing to switch between;
        // otherwise the bar is shown. For values ["0","2"] the junior and senior buttons become
        // visible and middle keeps its earlier visibility. Values other than "0" to "2" are
        // ignored, and an empty list shows the bar without revealing any button.
        if ((types != null && types.size() == 1) || types == null) {
            mNav.setVisibility(View.GONE);
        } else {
            mNav.setVisibility(View.VISIBLE);
            for (int i = 0; i < types.size(); i++) {
                Course.CourseType type = types.get(i);
                if (type.value.equals("0")) {
                    mCourseJunior.setVisibility(View.VISIBLE);
                } else if (type.value.equals("1")) {
                    mCourseMiddle.setVisibility(View.VISIBLE);
                } else if (type.value.equals("2")) {
                    mCourseSenior.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void loadCurse(String categoryId, int courseType) {
        BaseAsyncHttpClient httpclient = new BaseAsyncHttpClient(this);
        BaseAsyncHttpResponseHandler handler = new BaseAsyncHttpResponseHandler(this) {
            @Override
            public void parseData(int statusCode, JsonObject data) {
                super.parseData(statusCode, data);
                // The adapter is cleared before parsing, so a response with no courses leaves an
                // empty list behind the empty-state text rather than the previous level's courses.
                mAdapter.clear();
                Gson gson = new Gson();
                List<Course> courses = gson.fromJson(data.get("courses"), new TypeToken<List<Course>>() {}.getType());
                if (courses == null || courses.isEmpty()) {
                    mEmpty.setVisibility(View.VISIBLE);
                } else {
                    mAdapter.setData(courses);
                    mEmpty.setVisibility(View.GONE);
                }
                // Levels are refreshed from each response, so the buttons follow what the server
                // reports for the current query.
                List<Course.CourseType> types = gson.fromJson(data.get("courses_type"),
                        new TypeToken<List<Course.CourseType>>() {}.getType());
                refreshCourseType(types);
            }
        };
        RequestParams params = new RequestParams();
        // The request parameter names reuse the intent extra constants. The level is sent as its
        // decimal string, e.g. "2" for senior, and the keyword is sent only when non-empty.
        params.put(CATEGORY_ID, categoryId);
        params.put(COURSE_TYPE, String.valueOf(courseType));
        if (!TextUtils.isEmpty(mKeyWord)) {
            params.put(KEY_WORD, mKeyWord);
        }
        handler.showLoading(true);
        handler.showMessageTips(false);
        httpclient.getByMethod("getCourses", params, handler);

    }
}
