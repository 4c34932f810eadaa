/*
 * Collects an email and password, checks the email format and the agreement checkbox, then posts
 * both fields to UrlTools.LOGIN by handing the handler and dialog to OKHttpService.postdata. The
 * handler's what code decides the outcome. On 0 it stores the returned User_Name plus the entered
 * email and password in SPUtil and opens MainActivity. On -1 and 999 it only shows a message.
 * onCreate must run initView before autoLogin, because autoLogin fills the fields and clicks
 * loginbt, which replays the same validation and request with the stored credentials.
 */
package com.pelrifen.ocensmartplan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cy.translucentparent.StatusNavUtils;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.pelrifen.ocensmartplan.R;
import com.pelrifen.ocensmartplan.TKSApplication;
import com.pelrifen.ocensmartplan.utils.OKHttpService;
import com.pelrifen.ocensmartplan.utils.SPUtil;
import com.pelrifen.ocensmartplan.utils.UrlTools;

import me.leefeng.promptlibrary.PromptDialog;

import okhttp3.FormBody;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText loginuser;
    private EditText loginpass;
    private TextView userdeal;
    private CheckBox agreeDeal;
    private TextView findpass;
    private Button loginbt;
    private TextView regiestbt;
    private PromptDialog dialog;
    private SPUtil spUtil;
    private ImageView logintitle;

    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread that creates
     * the activity and handleMessage may touch views. It reads msg and result from the Bundle on
     * 0, and error on -1.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    String success = msg.getData().getString("msg");
                    dialog.showSuccess(success);
                    String result = msg.getData().getString("result");
                    // The result must be JSON object text. Only its User_Name key is read here.
                    JSONObject object = JSON.parseObject(result);
                    String name = object.getString("User_Name");
                    spUtil.put("userName", name);
                    // Email and password come from the text fields, not from the reply, so these
                    // are the values that were just submitted. autoLogin finds them later through
                    // its contain checks.
                    spUtil.put("Email",loginuser.getText().toString());
                    spUtil.put("Password",loginpass.getText().toString());
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    // finish removes the login screen, so Back from MainActivity does not return
                    // here.
                    finish();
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
        dialog=new PromptDialog(LoginActivity.this);
        dialog.getDefaultBuilder().loadingDuration(2000);
        spUtil=new SPUtil(LoginActivity.this);
        //这里对状态栏和虚拟按键设置颜色，0代表透明
        StatusNavUtils.setStatusNavBarColor(this,  0, 0);
        setContentView(R.layout.activity_login);
        initView();
        autoLogin();
    }

    private void initView(){
        loginuser=findViewById(R.id.loginuser);
        loginpass=findViewById(R.id.loginpass);
        userdeal=findViewById(R.id.userdeal);
        agreeDeal=findViewById(R.id.agreedeal);
        findpass=findViewById(R.id.findpass);
        loginbt=findViewById(R.id.loginbt);
        regiestbt=findViewById(R.id.regiestbt);
        logintitle=findViewById(R.id.logintitle);

        //设置登录页面的title
        SPUtil spUtil=new SPUtil(TKSApplication.getContext());

        // The language key falls back to TKSApplication.defaultLanguage. Any value other than Cn
        // or En leaves the layout's own image in place.
        String language=spUtil.getSharedPreference("language",TKSApplication.defaultLanguage).toString();
        if("Cn".equals(language)){//为Cn,加载中文的title
            logintitle.setImageResource(R.mipmap.login_title);
        }else if("En".equals(language)){//为En,加载英文的title
            logintitle.setImageResource(R.mipmap.login_title_en);
        }

        // All four views route to the single onClick, which switches on the view id.
        loginbt.setOnClickListener(this::onClick);
        regiestbt.setOnClickListener(this::onClick);
        findpass.setOnClickListener(this::onClick);
        userdeal.setOnClickListener(this::onClick);
    }

    //判断sp是否已经保存了账号密码，有的话直接登录
    private void autoLogin(){
        SPUtil spUtil=new SPUtil(LoginActivity.this);
        // Both keys must exist; a stored Email alone does not trigger a login.
        if(spUtil.contain("Email")&&spUtil.contain("Password")){
            loginuser.setText(spUtil.getSharedPreference("Email","").toString());
            loginpass.setText(spUtil.getSharedPreference("Password","").toString());
            // performClick goes through onClick, so the email check and the agreeDeal checkbox
            // still apply. If the box is unchecked at this point, the automatic attempt ends with
            // the animation and sends no request.
            loginbt.performClick();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.findpass://重设密码
                startActivity(new Intent(this, ResetPwdActivity.class));
                break;
            case R.id.userdeal://用户协议
                Intent intent=new Intent(this, WebActivity.class);
                intent.putExtra("title", getResources().getString(R.string.yhxy));
                intent.putExtra("url", UrlTools.HOST+"/Readme.html");
                startActivity(intent);
                break;
            case R.id.regiestbt://注册
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.loginbt:
                String email=loginuser.getText().toString();
                // Checks run in order: email format, then agreement, then the request. Only the
                // last branch shows the loading dialog.
                if(!UrlTools.checkEmail(email)){
                    dialog.showInfo(getResources().getString(R.string.emailerror));
                }else if(!agreeDeal.isChecked()){
                    YoYo.with(Techniques.Tada).duration(700).playOn(userdeal);
                }else{
                    dialog.showLoading(getString(R.string.loading));
                    // The field names here are lowercase email and password. RegisterActivity
                    // posts capitalised names to its own endpoint.
                    FormBody formBody = new FormBody.Builder()
                            .add("email", loginuser.getText().toString())
                            .add("password",loginpass.getText().toString())
                            .build();

                    OKHttpService.postdata(LoginActivity.this,handler,dialog,formBody,UrlTools.LOGIN);
                }
                break;
        }
    }
}
