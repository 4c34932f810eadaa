/*
 * Changes the password locally and on the server. The old password typed must equal the one stored
 * under Password in SPUtil, and both new fields must be non-empty and equal. Only then is the new
 * password alone posted to UrlTools.MODIFYPWD. On a what of 0 the handler saves the new password,
 * so LoginActivity's auto-login uses it next time, and UrlTools.delayToFinish closes the screen.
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

public class ModifyPwdActivity extends BaseActivity implements View.OnClickListener {
    private TextView title;
    private ImageView backbt;
    private EditText oldpwd;
    private EditText newpwd;
    private EditText confirmpwd;
    private Button submitBt;
    private PromptDialog dialog;
    private SPUtil spUtil;

    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    String success = msg.getData().getString("msg");
                    dialog.showSuccess(success);
                    // Saved only after success, so the stored copy stays unchanged when the server
                    // rejects the change. The value is read again from the field at this point.
                    spUtil.put("Password",newpwd.getText().toString());
                    UrlTools.delayToFinish(ModifyPwdActivity.this);
                    break;
                case -1:
                    String error = msg.getData().getString("error");
                    dialog.showInfo(error);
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
        setContentView(R.layout.activity_modify_pwd);
        //这里对状态栏和虚拟按键设置颜色，0代表透明
        StatusNavUtils.setStatusNavBarColor(this,  0, 0);
        spUtil=new SPUtil(ModifyPwdActivity.this);
        dialog=new PromptDialog(ModifyPwdActivity.this);
        dialog.getDefaultBuilder().loadingDuration(2000);
        StatusBarStyle.statusBarLightMode(this);

        initView();
    }

    private void initView(){
        title=findViewById(R.id.title);
        backbt=findViewById(R.id.backbt);
        oldpwd=findViewById(R.id.oldpwd);
        newpwd=findViewById(R.id.newpwd);
        confirmpwd=findViewById(R.id.confirmpwd);
        submitBt=findViewById(R.id.submitbt);

        backbt.setOnClickListener(this::onClick);
        submitBt.setOnClickListener(this::onClick);

        title.setText(getResources().getString(R.string.modifypwd));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backbt:
                finish();
                break;
            case R.id.submitbt:
                // Defaults to an empty string when nothing is stored, so in that case only an
                // empty old-password field passes the first check.
                String interPwd=spUtil.getSharedPreference("Password","").toString();
                String oldpass=oldpwd.getText().toString();
                String newpass=newpwd.getText().toString();
                String confirmpass=confirmpwd.getText().toString();
                // Checks stop at the first failure: wrong old password, then an empty new or
                // confirm field, then a mismatch. Example: stored abc, old abc, new x, confirm y
                // shows newpwderror.
                if(!interPwd.equals(oldpass)){
                    dialog.showInfo(getResources().getString(R.string.pwderror));
                }else if("".equals(confirmpass)||"".equals(newpass)){
                    dialog.showInfo(getResources().getString(R.string.emptypwd));
                }else if(!newpass.equals(confirmpass)){
                    dialog.showInfo(getResources().getString(R.string.newpwderror));
                }else{
                    // The form holds only password; neither the old password nor the email is
                    // sent.
                    FormBody formBody = new FormBody.Builder()
                            .add("password",newpass)
                            .build();

                    // No showLoading is called before this request, unlike login and register,
                    // though the dialog is still passed to postdata.
                    OKHttpService.postdata(ModifyPwdActivity.this,handler,dialog,formBody,UrlTools.MODIFYPWD);
                }
                break;
        }
    }
}
