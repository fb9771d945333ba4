/*
 * Lets the user pick a hospital and hands the choice back to the caller through setResult. The
 * user drills down a district tree read from DatabaseController, then either chooses from the
 * hospitals the server's getHospital method returns for the final district or types a new name.
 * Three containers act as steps (choose district, choose hospital, add hospital); the left button
 * and system back move one step back and finish from the first. mPath is the shared breadcrumb:
 * list and breadcrumb taps extend or cut it, handleNav() draws it, and getCompany turns it into
 * the returned company text.
 */
package com.valvavan.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.valvavan.app.beans.District;
import com.valvavan.app.beans.Hospital;
import com.valvavan.app.net.BaseAsyncHttpClient;
import com.valvavan.app.net.BaseAsyncHttpResponseHandler;
import com.valvavan.app.sql.DatabaseController;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class DistrictActivity extends BaseActivity implements View.OnClickListener {
    public static final String HOSPITAL = "hospital";
    public static final String COMPANY = "company";
    public static final String HOSPITAL_ID = "hospital_id";
    public static final String DISTRICT_ID = "district_id";
    private LinearLayout mAddHospital;
    private String mHospitalName;
    private String mHospitalId;
    private String mDistrictId;
    private EditText mSearchEditText;
    private LinearLayout mChooseContainer;
    private LinearLayout mChooseHospitalContainer;
    private LinearLayout mAddHospitalContainer;
    private EditText mHospitalValue;
    private TextView mSaveText;
    private ListView mSearchResultList;
    private HospitalAdapter mAdapter;
    /**
     * mOrgHospitals keeps the full server result for the current district, while mHospitals is the
     * filtered subset that the adapter and item clicks read.
     */
    private List<Hospital> mHospitals = new ArrayList<Hospital>();
    private List<Hospital> mOrgHospitals = new ArrayList<Hospital>();
    /**
     * Breadcrumb of districts, running from the root entry added in onCreate down to the latest
     * tapped one; index 0 is that root.
     */
    private List<District> mPath = new ArrayList<District>();
    private LinearLayout mDistrict_nav;
    private LinearLayout mDistrictLayout;
    private LayoutInflater mInflater;

    private TextWatcher mWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The filtered list is rebuilt from mOrgHospitals on each edit with a case-sensitive
            // substring match. Typing "Central" keeps every name containing it, and clearing the
            // box restores the full list.
            mHospitals.clear();
            if (!TextUtils.isEmpty(s)) {
                for (Hospital hospital : mOrgHospitals) {
                    if (hospital.name.contains(s.toString())) {
                        mHospitals.add(hospital);
                    }
                }
            } else {
                mHospitals.addAll(mOrgHospitals);
            }
            mAdapter.notifyDataSetChanged();

        }
    };
    private AdapterView.OnItemClickListener mOnItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes mHospitals, the same filtered list the adapter shows, so a pick
            // made while filtering maps to the right hospital.
            Hospital hospital = mHospitals.get(position);
            mHospitalId = hospital.id;
            mHospitalName = hospital.name;
            returnResult();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root entry goes into mPath before the first refreshDistrictView, because that call
        // draws the breadcrumb from mPath, so the root becomes its first item.
        District all = new District();
        all.district_id = "ncme";
        all.district_name = "全国";
        mPath.add(all);
        mInflater = getLayoutInflater();
        setContentView(R.layout.district_main);
        setDefaultLeftListener();
        setLeftListener(this);
        setTitle(getString(R.string.title_company));
        mSearchEditText = (EditText) findViewById(R.id.district_search_hospital);
        mSearchResultList = (ListView) findViewById(R.id.district_search_result);
        mHospitalValue = (EditText) findViewById(R.id.district_save_hospital_value);
        mSaveText = (TextView) findViewById(R.id.district_save_hospital_save);
        mAddHospital = (LinearLayout) findViewById(R.id.district_add_hospital);
        mChooseContainer = (LinearLayout) findViewById(R.id.district_choose_container);
        mChooseHospitalContainer = (LinearLayout) findViewById(R.id.district_choose_hospital_container);
        mAddHospitalContainer = (LinearLayout) findViewById(R.id.district_add_hospital_container);
        mDistrict_nav = (LinearLayout) findViewById(R.id.district_nav);
        mDistrictLayout = (LinearLayout) findViewById(R.id.district_list);
        // mItemClickListener is a field initialised at construction, so it already exists when
        // these first-level rows get it as their click listener.
        refreshDistrictView(DatabaseController.getInstance().getFirstDistrict());

        mSaveText.setOnClickListener(this);
        mAddHospital.setOnClickListener(this);
        mAdapter = new HospitalAdapter();
        mSearchResultList.setAdapter(mAdapter);
        mSearchResultList.setOnItemClickListener(mOnItemListener);
        mSearchEditText.addTextChangedListener(mWatcher);
    }

    private void getHospital() {
        // A hospital list is requested only once a final-level district has been chosen; otherwise
        // a toast is shown and nothing is sent.
        if (TextUtils.isEmpty(mDistrictId)) {
            Toast.makeText(this, R.string.user_ditrict_empty, Toast.LENGTH_SHORT).show();
        } else {
            BaseAsyncHttpClient httpclient = new BaseAsyncHttpClient(this);
            BaseAsyncHttpResponseHandler handler = new BaseAsyncHttpResponseHandler(this) {
                @Override
                public void parseData(int statusCode, JsonObject data) {
                    super.parseData(statusCode, data);
                    Gson gson = new Gson();
                    List<Hospital> hospitals = gson.fromJson(data.get("hospital"),
                            new TypeToken<List<Hospital>>() {}.getType());
                    // Both lists are replaced together, and a missing or null "hospital" field
                    // leaves them empty.
                    mOrgHospitals.clear();
                    mHospitals.clear();
                    if (hospitals != null) {
                        mHospitals.addAll(hospitals);
                        mOrgHospitals.addAll(hospitals);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            };
            RequestParams params = new RequestParams();
            params.put("county_id", mDistrictId);
            httpclient.getByMethod("getHospital", params, handler);
        }
    }

    private String getCompany() {
        int size = mPath.size();
        StringBuilder builder = new StringBuilder();
        if (size > 0) {
            // Starts at 1 to skip the root entry and puts a comma after each name. For a path
            // [root, Province, City, County] it yields "Province,City,County,", to which
            // returnResult appends the hospital name.
            for (int i = 1; i < size; i++) {
                District distict = mPath.get(i);
                builder.append(distict.district_name);
                builder.append(",");
            }
        }
        return builder.toString();
    }

    private void returnResult() {
        Intent intent = new Intent();
        // Returns to the caller with RESULT_OK. After the add-hospital step, HOSPITAL_ID carries
        // whatever an earlier list pick set, or null if no pick was made.
        intent.putExtra(DISTRICT_ID, mDistrictId);
        intent.putExtra(COMPANY, getCompany() + mHospitalName);
        intent.putExtra(HOSPITAL_ID, mHospitalId);
        intent.putExtra(HOSPITAL, mHospitalName);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Reads mHospitals directly, so every change to that list must be followed by
     * notifyDataSetChanged; getItemId is just the position.
     */
    public class HospitalAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mHospitals.size();
        }

        @Override
        public Hospital getItem(int position) {
            return mHospitals.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holer;
            // Rows are recycled through a holder stored in the view tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.hospital_item, parent, false);
                holer = new Holder();
                holer.name = (TextView) convertView.findViewById(R.id.hospital_name);
                convertView.setTag(holer);
            } else {
                holer = (Holder) convertView.getTag();
            }
            holer.name.setText(getItem(position).name);
            return convertView;
        }

        private class Holder {
            public TextView name;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Same step-back logic as onBackPressed. Add-hospital returns to the hospital list, the
        // hospital list returns to the district tree, and the district tree finishes the screen.
        case R.id.left:
            if (mAddHospitalContainer.getVisibility() == View.VISIBLE) {
                mChooseContainer.setVisibility(View.GONE);
                mChooseHospitalContainer.setVisibility(View.VISIBLE);
                mAddHospitalContainer.setVisibility(View.GONE);
            } else if (mChooseHospitalContainer.getVisibility() == View.VISIBLE) {
                mChooseContainer.setVisibility(View.VISIBLE);
                mChooseHospitalContainer.setVisibility(View.GONE);
                mAddHospitalContainer.setVisibility(View.GONE);
            } else if (mChooseContainer.getVisibility() == View.VISIBLE) {
                finish();
            }
            break;
        case R.id.district_add_hospital:
            mChooseContainer.setVisibility(View.GONE);
            mChooseHospitalContainer.setVisibility(View.GONE);
            mAddHospitalContainer.setVisibility(View.VISIBLE);
            break;
        case R.id.district_save_hospital_save:
            // An empty name is refused with an error on the field. Otherwise the typed name
            // becomes the hospital and the screen returns at once.
            if (TextUtils.isEmpty(mHospitalValue.getText())) {
                mHospitalValue.setError(getString(R.string.district_add_hospital));
                mHospitalValue.requestFocus();
            } else {
                mHospitalName = mHospitalValue.getText().toString();
                returnResult();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back closes the screen only through the finish in
        // the last branch; if no container is visible, nothing happens.
        if (mAddHospitalContainer.getVisibility() == View.VISIBLE) {
            mChooseContainer.setVisibility(View.GONE);
            mChooseHospitalContainer.setVisibility(View.VISIBLE);
            mAddHospitalContainer.setVisibility(View.GONE);
        } else if (mChooseHospitalContainer.getVisibility() == View.VISIBLE) {
            mChooseContainer.setVisibility(View.VISIBLE);
            mChooseHospitalContainer.setVisibility(View.GONE);
            mAddHospitalContainer.setVisibility(View.GONE);
        } else if (mChooseContainer.getVisibility() == View.VISIBLE) {
            finish();
        }
    }

    /**
     * 处理地址导航
     * */
    private void handleNav() {
        int size = mPath.size();
        // Rebuilds the breadcrumb from scratch: one nav_item per mPath entry, tagged with its
        // District and wired to mItemClickListener, so tapping a crumb re-enters that level.
        mDistrict_nav.removeAllViews();
        if (size > 0) {
            mDistrict_nav.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            for (int i = 0; i < size; i++) {
                District district = mPath.get(i);
                TextView item = (TextView) getLayoutInflater().inflate(R.layout.nav_item, mDistrict_nav, false);
                item.setTag(district);
                item.setText(district.district_name);
                item.setOnClickListener(mItemClickListener);
                mDistrict_nav.addView(item, params);
            }
        } else {
            mDistrict_nav.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener mItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Serves both district rows and breadcrumb items, each of which carries its District
            // in the view tag.
            District district = (District) v.getTag();
            if (district != null) {
                List<District> children = DatabaseController.getInstance().getDistrictByParent(district.district_id);
                // A final-level district tapped before and then backed out of is still last in
                // mPath; it is dropped so that a sibling tapped now does not follow it.
                if (mDistrictId != null && mDistrictId.equals(mPath.get(mPath.size() - 1).district_id)) {
                    mPath.remove(mPath.size() - 1);
                }
                // mPath is updated before refreshDistrictView, because that method redraws the
                // breadcrumb from it.
                handleNav(district);
                // A district with children is drilled into. One without children is treated as
                // final: its id becomes mDistrictId and the hospital step opens. In that case the
                // breadcrumb is not redrawn, yet the district stays last in mPath and so appears
                // in the company text.
                if (children != null && !children.isEmpty()) {
                    refreshDistrictView(children);
                } else {
                    mDistrictId = district.district_id;
                    mChooseContainer.setVisibility(View.GONE);
                    mChooseHospitalContainer.setVisibility(View.VISIBLE);
                    mAddHospitalContainer.setVisibility(View.GONE);
                    getHospital();
                }

            }
        }
    };

    /**
     * 刷新 地区列表
     * */
    private void refreshDistrictView(List<District> districts) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        handleNav();
        mDistrictLayout.removeAllViews();
        // Rows are indented by twice the base dimension whenever a list is given. A null list just
        // clears the rows after the breadcrumb is redrawn.
        int base_padding = getResources().getDimensionPixelSize(R.dimen.dimen_30);
        int padding = base_padding;
        if (districts != null) {
            int length = districts.size();
            padding = padding + base_padding;
            for (int i = 0; i < length; i++) {
                District district = districts.get(i);
                CheckedTextView item = (CheckedTextView) getLayoutInflater().inflate(R.layout.district_item,
                        mDistrictLayout, false);
                item.setOnClickListener(mItemClickListener);
                item.setTag(district);
                item.setText(district.district_name);
                mDistrictLayout.addView(item);
                item.setPadding(padding, 0, 0, 0);
                item.setLayoutParams(params);
                // A divider view follows each row, so the layout holds two children per district.
                addDivider();
            }
        }
    }

    private void addDivider() {
        if (mDistrictLayout != null) {
            View divider = new View(this);
            divider.setBackgroundColor(getResources().getColor(R.color.base_border));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The divider height comes from dimen_3 and replaces the WRAP_CONTENT passed to the
            // constructor.
            params.height = getResources().getDimensionPixelSize(R.dimen.dimen_3);
            mDistrictLayout.addView(divider, params);
        }
    }

    /**
     * 处理地址导航
     * */
    private void handleNav(District node) {
        // Membership uses List.contains, which relies on District.equals, while the cut point is
        // found by district_id. For path [root, P, C] and node P the path becomes [root, P]; a
        // node not yet in the path is appended.
        if (mPath.contains(node)) {
            int size = mPath.size();
            List<District> temp = new ArrayList<District>();
            for (int i = 0; i < size; i++) {
                temp.add(mPath.get(i));
                if (mPath.get(i).district_id.equals(node.district_id)) {
                    break;
                }
            }
            mPath.clear();
            mPath.addAll(temp);
        } else {
            mPath.add(node);
        }
    }
}
