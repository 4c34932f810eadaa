/*
 * Shows the unit's title, text and picture. A UnitInfo passed in the intent under "unitInfo" is
 * shown at once. Without it, the screen asks for UrlTools.UNITINFO through OKHttpService and gives
 * it this screen's handler and prompt dialog. The handler parses the answer as a JSON array and
 * shows its first entry, or puts an error message in the dialog.
 */
package com.pelrifen.ocensmartplan.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.cy.translucentparent.StatusNavUtils;
import com.pelrifen.ocensmartplan.R;
import com.pelrifen.ocensmartplan.model.UnitInfo;
import com.pelrifen.ocensmartplan.utils.OKHttpService;
import com.pelrifen.ocensmartplan.utils.StatusBarStyle;
import com.pelrifen.ocensmartplan.utils.UrlTools;

import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

/**
 * 关于我们（单位信息）
 */
public class AboutActivity extends BaseActivity {
    private PromptDialog dialog;

    /**
     * Built during field initialisation on the main thread, so its messages are handled there and
     * may touch views. Code 0 carries the JSON in "result", -1 carries a message in "error", and
     * 999 shows the localized network error. Any other code is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    List<UnitInfo> list = JSON.parseArray(msg.getData().getString("result"), UnitInfo.class);
                    // An empty array leaves the views as the layout has them. Only the first unit
                    // is ever shown, even if the server sends several.
                    if (list.size() > 0) {
                        setData(list.get(0));
                    }
                    break;
                case -1:
                    dialog.showInfo(msg.getData().getString("error"));
                    break;
                case 999:
                    dialog.showInfo(getResources().getString(R.string.neterror));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        StatusNavUtils.setStatusNavBarColor(this, 0, 0);
        StatusBarStyle.statusBarLightMode(this);
        dialog = new PromptDialog(this);
        dialog.getDefaultBuilder().loadingDuration(2000);
        TextView title = findViewById(R.id.title);
        title.setText(getResources().getString(R.string.aboutus));
        findViewById(R.id.backbt).setOnClickListener(v -> finish());
        // A passed unit skips the request entirely, so no loading prompt or network error can
        // appear in that case.
        UnitInfo unitInfo = (UnitInfo) getIntent().getSerializableExtra("unitInfo");
        if (unitInfo != null) {
            setData(unitInfo);
        } else {
            OKHttpService.getdata(this, handler, dialog, UrlTools.UNITINFO);
        }
    }

    /**
     * The texts are set at once, while Glide loads the picture link in the background and fills
     * the image when it arrives.
     */
    private void setData(UnitInfo unitInfo) {
        ((TextView) findViewById(R.id.unittitle)).setText(unitInfo.getUnitTitle());
        ((TextView) findViewById(R.id.content)).setText(unitInfo.getUnitContent());
        Glide.with(this).load(unitInfo.getLink_Pic()).into((ImageView) findViewById(R.id.img));
    }
}
