/*
 * Feedback screen where the user types text and submits it. Submitting posts the text as the form
 * field "adviceContent" to UrlTools.ADVICE through OKHttpService. The reply arrives at a Handler
 * with code 0 for success, -1 for a server error and 999 for a network failure. On success the
 * returned message is shown and UrlTools.delayToFinish is called on this activity; on either
 * failure only a prompt is shown and the typed text stays.
 */
package com.pelrifen.ocensmartplan.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cy.translucentparent.StatusNavUtils;
import com.pelrifen.ocensmartplan.R;
import com.pelrifen.ocensmartplan.utils.OKHttpService;
import com.pelrifen.ocensmartplan.utils.SPUtil;
import com.pelrifen.ocensmartplan.utils.StatusBarStyle;
import com.pelrifen.ocensmartplan.utils.UrlTools;

import me.leefeng.promptlibrary.PromptDialog;

import okhttp3.FormBody;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    private SPUtil spUtil;
    private TextView title;
    private EditText content;
    private ImageView backbt;
    private Button submitbt;
    private PromptDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        StatusNavUtils.setStatusNavBarColor(this, 0, 0);
        spUtil = new SPUtil(this);
        dialog = new PromptDialog(this);
        dialog.getDefaultBuilder().loadingDuration(2000);
        // Applied after the status and navigation bar colors are set, so the status bar icons
        // switch to the light-mode style.
        StatusBarStyle.statusBarLightMode(this);
        initView();
    }

    private void initView() {
        title = findViewById(R.id.title);
        backbt = findViewById(R.id.backbt);

        content = findViewById(R.id.content);
        submitbt = findViewById(R.id.submitbt);
        title.setText(getString(R.string.set4));
        submitbt.setOnClickListener(this::onClick);
        backbt.setOnClickListener(this::onClick);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backbt:
                finish();
                break;
            case R.id.submitbt:
                // The text is sent as typed; empty text is posted too, because nothing checks it.
                String cotent = content.getText().toString();
                 FormBody body = new FormBody.Builder().add("adviceContent",cotent).build();
                OKHttpService.postdata(this, handler, dialog, body, UrlTools.ADVICE);
                break;
        }

    }

    /**
     * Field initializer, so the handler exists before any click can start a request.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    String reminfo = msg.getData().getString("msg");
                    dialog.showSuccess(reminfo);
                    // The success prompt is shown first, then the screen is handed to
                    // delayToFinish to close.
                    UrlTools.delayToFinish(FeedBackActivity.this);
                    break;
                case -1:
                    String error = msg.getData().getString("error");
                    // Failures leave the screen open, so the user can edit and submit again.
                    dialog.showInfo(error);
                    break;
                case 999:
                    dialog.showInfo(getResources().getString(R.string.neterror));
                    break;
            }

        }
    };
}
