/*
 * Offline settings screen with one checkbox whose state is kept in SharePreUtil under
 * key_download. onCreate loads the stored value into the checkbox before attaching the listener,
 * so loading does not trigger a write. After that, every toggle stores the new value.
 */
package com.valvavan.app;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.valvavan.app.util.SharePreUtil;

public class SettingsOffLine extends BaseActivity {

    /**
     * Writes the new checked state on every change, so the stored value always follows the
     * checkbox.
     */
    private CompoundButton.OnCheckedChangeListener mChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            SharePreUtil.getInstance().putBoolean("key_download", isChecked);
        }
    };

    private CheckBox mCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_offline_main);
        setDefaultLeftListener();
        setTitle(R.string.menu_offline_set);
        mCheckBox = (CheckBox) findViewById(R.id.wifi_check);
        mCheckBox.setChecked(SharePreUtil.getInstance().getBoolean("key_download"));
        mCheckBox.setOnCheckedChangeListener(mChangeListener);
    }

}
