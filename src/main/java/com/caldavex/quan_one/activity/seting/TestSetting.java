/*
 * Test settings: shows and saves the server root that every URL is built on.
 */
package com.caldavex.quan_one.activity.seting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.caldavex.quan_one.activity.R;
import com.caldavex.quan_one.activity.base.BaseActivity;
import com.caldavex.quan_one.util.URL;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class TestSetting extends BaseActivity {
    @ViewById(R.id.server)
    EditText server;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_setting);
    }

    @Override
    public void init() {
        super.init();
        title.setText(R.string.test_setting);
        // Shows the root that is stored now, so it can be edited in place.
        server.setText(ac.cs.getSERVER());
    }

    @Click(R.id.save)
    public void save(View view) {
        // The text is trimmed so stray spaces around the root are not saved; an empty field saves
        // an empty root.
        String root = server.getText().toString().trim();
        ac.cs.setSERVER(root);
        // The root is stored in ac.cs for later launches and also passed to URL.init for the
        // running app.
        URL.init(root);
        showCustomToast("已保存");
        finish();
    }
}
