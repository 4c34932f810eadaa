/*
 * Registers a new account from name, sex, nationality, work unit, email and password, then posts
 * them to UrlTools.REGISTER. Sex comes from an alert sheet that sets SexName. Nationality comes
 * from NationListActivity via startActivityForResult, and its reply stores the Country_Id as the
 * tag of nationtv. On a what of 0 the handler writes the email and password under the keys
 * LoginActivity's autoLogin reads, then closes via UrlTools.delayToFinish.
 */
package com.pelrifen.ocensmartplan.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cy.translucentparent.StatusNavUtils;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.pelrifen.ocensmartplan.R;
import com.pelrifen.ocensmartplan.model.NationItem;
import com.pelrifen.ocensmartplan.utils.OKHttpService;
import com.pelrifen.ocensmartplan.utils.SPUtil;
import com.pelrifen.ocensmartplan.utils.UrlTools;

import java.util.ArrayList;
import java.util.List;

import me.leefeng.promptlibrary.PromptButton;
import me.leefeng.promptlibrary.PromptButtonListener;
import me.leefeng.promptlibrary.PromptDialog;

import okhttp3.FormBody;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private TextView title;
    private ImageView backbt;
    private EditText name;
    private LinearLayout sex;
    private TextView sextv;
    private TextView nationtv;
    private LinearLayout country;
    private EditText job;
    private EditText email;
    private EditText password;
    private EditText confirmpwd;
    private TextView pawderror;
    private CheckBox agree;
    private TextView yhxy;
    private TextView yszc;
    private Button regiestbt;
    private PromptDialog dialog;
    private String NationCode;
    private String NationId;
    private String NationName;
    /**
     * Null until a sex is picked in the sheet; submit refuses to proceed while it is null.
     */
    private String SexName;
    /**
     * Matched in onActivityResult to recognise the reply from the nation picker.
     */
    private int REQUEST_NATION_CODE=1001;


    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    String success = msg.getData().getString("msg");
                    dialog.showSuccess(success);
                    //注册成功自动登录
                    SPUtil spUtil=new SPUtil(RegisterActivity.this);
                    // Values come from the form fields, not from the server reply.
                    spUtil.put("Email",email.getText().toString());
                    spUtil.put("Password",password.getText().toString());
                    spUtil.put("User_Name",name.getText().toString());
                    UrlTools.delayToFinish(RegisterActivity.this);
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
        dialog=new PromptDialog(RegisterActivity.this);
        dialog.getDefaultBuilder().loadingDuration(2000);
        //这里对状态栏和虚拟按键设置颜色，0代表透明
        StatusNavUtils.setStatusNavBarColor(this,  0, 0);
        setContentView(R.layout.activity_register);
        initView();
    }

    private void initView(){
        title=findViewById(R.id.title);
        backbt=findViewById(R.id.backbt);
        name=findViewById(R.id.name);
        sex=findViewById(R.id.sex);
        sextv=findViewById(R.id.sextv);
        nationtv=findViewById(R.id.nationtv);
        country=findViewById(R.id.country);
        job=findViewById(R.id.job);
        email=findViewById(R.id.email);
        password=findViewById(R.id.password);
        confirmpwd=findViewById(R.id.confirmpwd);
        pawderror=findViewById(R.id.pawderror);
        agree=findViewById(R.id.agree);
        yhxy=findViewById(R.id.yhxy);
        yszc=findViewById(R.id.yszc);
        regiestbt=findViewById(R.id.regiestbt);

        title.setText(getResources().getString(R.string.regiestbt));

        country.setOnClickListener(this::onClick);
        sex.setOnClickListener(this::onClick);
        backbt.setOnClickListener(this::onClick);
        regiestbt.setOnClickListener(this::onClick);
        yhxy.setOnClickListener(this::onClick);
        yszc.setOnClickListener(this::onClick);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the nation list was left without a selection
        if(requestCode==REQUEST_NATION_CODE && data!=null){
            // The extra is the JSON text NationListActivity wrote, parsed back here into a
            // NationItem.
            String nation = data.getStringExtra("nation");
            NationItem nationItem=JSON.parseObject(nation,NationItem.class);
            nationtv.setText(nationItem.getCountry_Name()+" "+nationItem.getCountry_Code());
            // The tag holds Country_Id and is what the register form sends as Nationality. The
            // visible text is for display only.
            nationtv.setTag(nationItem.getCountry_Id());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backbt:
                finish();
                break;
            case R.id.sex:
                showSexSheet();
                break;
            case R.id.country:
                Intent nationIntent=new Intent(this, NationListActivity.class);
                // The reply arrives in onActivityResult under this request code.
                startActivityForResult(nationIntent, REQUEST_NATION_CODE);
                break;
            case R.id.yszc:
                Intent privateintent=new Intent(this, WebActivity.class);
                privateintent.putExtra("title", getResources().getString(R.string.yszc));
                privateintent.putExtra("url", UrlTools.HOST+"/Yinsi.html");
                startActivity(privateintent);
                break;
            case R.id.yhxy:
                Intent protocolintent=new Intent(this, WebActivity.class);
                protocolintent.putExtra("title", getResources().getString(R.string.yhxy));
                protocolintent.putExtra("url", UrlTools.HOST+"/Readme.html");
                startActivity(protocolintent);
                break;
            case R.id.regiestbt:
                // The mismatch hint is hidden at the start of every attempt and shown again only
                // if the passwords still differ.
                pawderror.setVisibility(View.GONE);
                List<View> inputs=new ArrayList<>();
                inputs.add(name);
                inputs.add(nationtv);
                inputs.add(job);
                inputs.add(email);
                inputs.add(password);
                inputs.add(confirmpwd);

                // A true flag is treated as failure and sends the normalerror message below.
                boolean flag= UrlTools.checkInput(inputs);
                // An unselected sex gets the same generic message as an input problem.
                if(flag||SexName==null){
                    dialog.showInfo(getResources().getString(R.string.normalerror));
                }else{
                    String nameStr = name.getText().toString();
                    // The country code is read from the tag set in onActivityResult, not from the
                    // text shown in nationtv.
                    String countryCode=nationtv.getTag().toString();
                    String jobStr = job.getText().toString();
                    String emailStr = email.getText().toString();
                    String pwdStr = password.getText().toString();
                    String confirmStr = confirmpwd.getText().toString();
                    // After the generic check the order is password match, email format, then
                    // agreement. Each failure gives its own feedback.
                    if(!pwdStr.equals(confirmStr)){
                        pawderror.setVisibility(View.VISIBLE);
                    }else if(!UrlTools.checkEmail(emailStr)){
                        dialog.showInfo(getResources().getString(R.string.emailerror));
                    }else if(!agree.isChecked()){
                        // Shakes the checkbox itself, whereas LoginActivity shakes the agreement
                        // link.
                        YoYo.with(Techniques.Tada).duration(700).playOn(agree);
                    }else{
                        dialog.showLoading(getString(R.string.loading));
                        // Field names here are capitalised, unlike the login form's.
                        FormBody formBody = new FormBody.Builder()
                                .add("Email", emailStr)
                                .add("User_Name",nameStr)
                                .add("Password",pwdStr)
                                .add("Sex",SexName)
                                .add("Nationality",countryCode)
                                .add("Work_Unit",jobStr)
                                .build();

                        OKHttpService.postdata(RegisterActivity.this,handler,dialog,formBody,UrlTools.REGISTER);
                    }
                }
                break;
        }
    }

    /**
     * The male and female buttons set SexName to the localised string and copy it into sextv, so
     * the Sex value posted is that display text.
     */
    private void showSexSheet(){
        PromptButton cancelBt=new PromptButton(getResources().getString(R.string.cancle), null);
        cancelBt.setTextColor(Color.parseColor("#0076ff"));
        PromptButton male=new PromptButton(getResources().getString(R.string.male), new PromptButtonListener() {
            @Override
            public void onClick(PromptButton promptButton) {
                SexName=getResources().getString(R.string.male);
                sextv.setText(SexName);
            }
        });

        PromptButton female=new PromptButton(getResources().getString(R.string.female), new PromptButtonListener() {
            @Override
            public void onClick(PromptButton promptButton) {
                SexName=getResources().getString(R.string.female);
                sextv.setText(SexName);
            }
        });

        PromptButton cancel=new PromptButton(getResources().getString(R.string.cancle), new PromptButtonListener() {
            @Override
            public void onClick(PromptButton promptButton) {

            }
        });

        // The cancel button passed here has an empty listener, so it leaves SexName and sextv as
        // they were.
        dialog.showAlertSheet(getResources().getString(R.string.selectsex),true,cancel,male,female);
    }
}
