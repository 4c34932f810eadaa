/*
 * Settings screen that sends taps on its rows to other screens or to prompt sheets, and stores two
 * preferences through SPUtil. The mobileNet switch is seeded from the stored flag in initView, and
 * each toggle writes the new state back. Picking a language stores "Cn" or "En" under "language"
 * and restarts MainActivity in a cleared task. Logging out removes the stored Email and Password
 * before opening LoginActivity. Result codes 9400 (logout) and 2000 (back button) are set just
 * before finishing.
 */
package com.pelrifen.ocensmartplan.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.cy.translucentparent.StatusNavUtils;
import com.pelrifen.ocensmartplan.R;
import com.pelrifen.ocensmartplan.utils.SPUtil;
import com.pelrifen.ocensmartplan.utils.StatusBarStyle;
import com.pelrifen.ocensmartplan.utils.UrlTools;

import me.leefeng.promptlibrary.PromptButton;
import me.leefeng.promptlibrary.PromptButtonListener;
import me.leefeng.promptlibrary.PromptDialog;

public class SetActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TextView title, logout;
    private ImageView backbt;
    private LinearLayout net, languageset, modifypwd, feek, xieyi, yinsi, aboutus, cleancache;
    private SwitchCompat switchbt;
    private SPUtil spUtil;
    private PromptDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        StatusNavUtils.setStatusNavBarColor(this, 0, 0);
        spUtil = new SPUtil(this);
        dialog = new PromptDialog(this);
        StatusBarStyle.statusBarLightMode(this);
        initView();
    }

    private void initView() {
        title = findViewById(R.id.title);
        backbt = findViewById(R.id.backbt);
        net = findViewById(R.id.net);
        switchbt = findViewById(R.id.switchbt);
        languageset = findViewById(R.id.languageset);
        modifypwd = findViewById(R.id.modifypwd);
        feek = findViewById(R.id.feek);
        xieyi = findViewById(R.id.xieyi);
        yinsi = findViewById(R.id.yinsi);
        aboutus = findViewById(R.id.aboutus);
        cleancache = findViewById(R.id.cleancache);
        logout = findViewById(R.id.logout);
        // The default false is passed in, and the result is cast to Boolean. Whatever sits under
        // "mobileNet" must therefore be a boolean, which is what onCheckedChanged writes.
        Boolean mobileNet = (Boolean) spUtil.getSharedPreference("mobileNet", false);
        // The switch is seeded before its change listener is attached below, so this initial
        // setChecked does not write the value back.
        switchbt.setChecked(mobileNet);
        aboutus.setOnClickListener(this::onClick);
        modifypwd.setOnClickListener(this::onClick);
        languageset.setOnClickListener(this::onClick);
        backbt.setOnClickListener(this::onClick);
        switchbt.setOnCheckedChangeListener(this::onCheckedChanged);
        logout.setOnClickListener(this::onClick);
        feek.setOnClickListener(this::onClick);
        xieyi.setOnClickListener(this::onClick);
        yinsi.setOnClickListener(this::onClick);
    }

    /**
     * Stores the choice, then relaunches MainActivity with NEW_TASK and CLEAR_TASK, which drops
     * every activity in the current task. The explicit finish also closes this screen.
     */
    private void setLanguage(String lang) {
        spUtil.put("language", lang);
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.modifypwd:
                Intent toModifyPwd = new Intent(this, ModifyPwdActivity.class);
                startActivity(toModifyPwd);
                break;
            case R.id.feek:
                Intent tofeek = new Intent(this, FeedBackActivity.class);
                startActivity(tofeek);
                break;
            case R.id.xieyi:
                Intent towebxieyi = new Intent(this, WebActivity.class);
                towebxieyi.putExtra("title", getResources().getString(R.string.yhxy));
                // Both document rows open WebActivity with a localized "title" extra and a "url"
                // extra of HOST plus a fixed page path.
                towebxieyi.putExtra("url", UrlTools.HOST + "/Readme.html");
                startActivity(towebxieyi);
                break;
            case R.id.yinsi:
                Intent towebyinsi = new Intent(this, WebActivity.class);
                towebyinsi.putExtra("title", getResources().getString(R.string.yszc));
                towebyinsi.putExtra("url", UrlTools.HOST + "/Yinsi.html");
                startActivity(towebyinsi);
                break;
            case R.id.aboutus:
                Intent aboutus = new Intent(this, AboutActivity.class);
                startActivity(aboutus);
                break;
            case R.id.logout:
                // The cancel button gets no listener, so choosing it runs none of the logout
                // steps.
                PromptButton cancle = new PromptButton(getResources().getString(R.string.cancle), null);

                PromptButton ok = new PromptButton(getResources().getString(R.string.ok), new PromptButtonListener() {
                    @Override
                    public void onClick(PromptButton promptButton) {
                        // Only the stored credentials are removed. Other preferences, such as
                        // "language" and "mobileNet", survive the logout.
                        spUtil.remove("Email");
                        spUtil.remove("Password");

                        Intent tologin = new Intent(SetActivity.this, LoginActivity.class);
                        startActivity(tologin);
                        // 9400 lets a caller that started this screen for a result tell a logout
                        // apart from the 2000 that the back button sets.
                        setResult(9400);
                        finish();
                    }
                });

                dialog.showAlertSheet(getResources().getString(R.string.clearuserinfo),
                        true, cancle, ok);
                break;
            case R.id.backbt:
                // 2000 marks a return through the on-screen back button. The system back key does
                // not pass through this branch.
                setResult(2000);
                finish();
                break;
            case R.id.languageset:
                PromptButton cancleset = new PromptButton(getResources().getString(R.string.cancle), null);
                cancleset.setTextColor(Color.parseColor("#0076ff"));
                PromptButton cn = new PromptButton(getResources().getString(R.string.cn), new PromptButtonListener() {
                    @Override
                    public void onClick(PromptButton button) {
                        setLanguage("Cn");
                    }
                });
                PromptButton en = new PromptButton(getResources().getString(R.string.en), new PromptButtonListener() {
                    @Override
                    public void onClick(PromptButton button) {
                        setLanguage("En");
                    }
                });
                // Buttons are passed as cancel, English, Chinese. Each language button calls
                // setLanguage with its own code.
                dialog.showAlertSheet(getResources().getString(R.string.selectlanguage), true, cancleset, en, cn);
                break;
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Runs on every toggle and stores the boolean under the same key that initView reads.
        spUtil.put("mobileNet", isChecked);
    }
}
