/*
 * Lets a user request a password reset by email. A click on the reset button checks the typed
 * address, shows a loading prompt, and passes a URL built from the address to
 * OKHttpService.getdata along with resetHandler and the shared PromptDialog. resetHandler then
 * picks a prompt from the message's what code: success (followed by UrlTools.delayToFinish), a
 * server error, or a network error.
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

public class ResetPwdActivity extends BaseActivity implements View.OnClickListener{

    private TextView title;
    private ImageView backbt;
    private EditText useremail,newpwd,confirmpwd;
    private Button resetpwd;
    private SPUtil spUtil;

    private PromptDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activtiy_find_pawd);
        StatusNavUtils.setStatusNavBarColor(this,0,0);
        spUtil = new SPUtil(this);
        dialog=new PromptDialog(this);
        dialog.getDefaultBuilder().loadingDuration(2000);

        StatusBarStyle.statusBarLightMode(this);
        initview();
    }

    private void initview(){
        title=findViewById(R.id.title);
        backbt=findViewById(R.id.backbt);
        useremail=findViewById(R.id.useremail);
        newpwd=findViewById(R.id.newpwd);
        confirmpwd=findViewById(R.id.confirmpwd);
        resetpwd=findViewById(R.id.resetpwd);
        title.setText(getResources().getString(R.string.resetpwd));
        resetpwd.setOnClickListener(this::onClick);
        backbt.setOnClickListener(this::onClick);
    }

    /**
     * The Handler is built without a Looper argument, so it binds to the thread that constructs
     * the activity (the main thread). Its messages can therefore touch the dialog directly.
     */
    private Handler resetHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Code 0 carries the server's text under "msg". After showing it, the screen is
                // handed to UrlTools.delayToFinish.
                case 0 :
                    String smsg = msg.getData().getString("msg");
                    dialog.showSuccess(smsg);
                    UrlTools.delayToFinish(ResetPwdActivity.this);
                    break;
                // Code -1 carries the reason under "error", and the screen stays open so the user
                // can retry.
                case -1 :
                    String error = msg.getData().getString("error");
                    dialog.showInfo(error);
                    break;
                // Code 999 carries no data, so a fixed network-error string is shown instead.
                case 999:
                    dialog.showInfo(getResources().getString(R.string.neterror));
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backbt:
                finish();
                break;
            case R.id.resetpwd:
                String email = useremail.getText().toString();
                if (UrlTools.checkEmail(email)){
                    dialog.showLoading(getResources().getString(R.string.loading));
                    String url = UrlTools.RESETPWD + email;
                    OKHttpService.getdata(this,resetHandler,dialog,url);
                }else {
                    dialog.showInfo(getResources().getString(R.string.emailerror));
                }
                break;
        }
    }
}
