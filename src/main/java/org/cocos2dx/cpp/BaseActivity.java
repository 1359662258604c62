/*
 * Holds game startup behind a privacy consent dialog, then sets up the native bridge, permissions
 * and the SDK once consent is given. Consent is a boolean under keyStr in the PREFS_NAME
 * preferences. onCreate and onResume read it, and gotoNextPhase writes it through Cocos2dxHelper,
 * which in cocos2d-x uses a file of that name. Until consent is stored, the consent dialog keeps
 * coming back: onPause hides it, onResume re-shows it, and its agree button either proceeds or
 * swaps to a tip dialog that leads back to it. Exit and back on the consent dialog end the
 * process.
 */
package org.cocos2dx.cpp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.frozenfrog.DungeonSurvival.R;
import com.frozenfrogxiaomi.Sdk;
import com.qk.game.cocos2dx.QKCocos2dxActivity;

import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxHelper;

public class BaseActivity extends QKCocos2dxActivity implements CompoundButton.OnCheckedChangeListener{
    private static String TAG = BaseActivity.class.getSimpleName();
    JavaToCppBridge sJavaToCppBridge;

    private View m_CheckBoxView;
    private CheckBox m_CheckBox;
    private AlertDialog.Builder m_TipBuilder;
    private AlertDialog.Builder m_AlertCheckBoxBuilder;
    private LinearLayout m_layout;

    /**
     * Must match the file cocos2d-x's helper writes to, or the consent stored in gotoNextPhase
     * would never be read back here.
     */
    protected final String PREFS_NAME = "Cocos2dxPrefsFile";
    public String keyStr = "isAgreePrivacy";

    /**
     * Follows the checkbox through onCheckedChanged; the agree button proceeds only while it is
     * true.
     */
    private boolean m_isSelect = false;
    private AlertDialog m_TipDialog = null;

    public boolean m_isInitQuick = false;

    /**
     * Created by the first showCheckBoxAltertDialog and reused after that; onPause dismisses it
     * through this field.
     */
    private AlertDialog m_checkBoxDialog = null;

    /**
     * Set only by the agree button, so a launch that finds consent already stored skips
     * initSdkAgain in gotoNextPhase.
     */
    boolean m_directInitSDK = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // An activity that is not the task root returns right after the super call, so no dialogs
        // are built, no consent is checked, and the window flags and safe-area lookup below are
        // not applied.
        if (!isTaskRoot()) {
            Log.e(TAG, "onCreate  return");
            return;
        }

        Log.e(TAG, "onCreate show privacy");

        // Order matters: initCheckBox fills m_CheckBox and m_layout, which createCheckBoxDialog
        // reads, and both builders must exist before any dialog is shown below.
        initCheckBox();
        createTipDialog();
        createCheckBoxDialog();

        SharedPreferences shared = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        boolean isAgree = shared.getBoolean(keyStr, false);
        Log.d(TAG, "onCreate: isAgree " + isAgree);

        // With consent stored, startup goes straight to gotoNextPhase; otherwise gotoNextPhase
        // waits for the agree button.
        if(isAgree)
        {
            gotoNextPhase();
        }
        else{
            showCheckBoxAltertDialog();
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        // for notch screen
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES 窗口允许延伸到屏幕短边上的刘海区域
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // Records the screen width and starts the notch lookup whose result BaseUtils.GetSafeArea
        // reports.
        BaseUtils.PreGetSafeAreaNew(this);
    }

    /**
     * Two guards return early: m_isInitQuick being true, or no stored consent, so a call before
     * consent does nothing. Otherwise the init call is posted to the UI thread with the given
     * activity, and it runs at once when the caller is already there, as with the agree button.
     */
    public void initSdkAgain(BaseActivity activity) {
        Log.d(TAG, "initSdkAgain:YOUR_QUICK_APP_ID");
        if (m_isInitQuick) {
            Log.d(TAG, "initSdkAgain already");
            return;
        }

        SharedPreferences shared = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        boolean isAgree = shared.getBoolean(keyStr, false);
        if (!isAgree) {
            Log.d(TAG, "run: Sdk.getInstance().init not agree");
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run: Sdk.getInstance().init");
                Sdk.getInstance().init(activity, "YOUR_QUICK_APP_ID", "YOUR_PRODUCT_CODE");
            }
        });
    }

    /**
     * The list gotoNextPhase hands to JavaToCppBridge before it checks and requests permissions.
     */
    String[] permissionArray = new String[]{
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
    };
    /**
     * Any entry other than granted sends the request again through JavaToCppBridge and stops. When
     * all are granted, or grantResults is empty as on an interrupted request, it only logs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult requestCode:" + requestCode + " permissions:" + Arrays.toString(permissions) + " grantResults:" + Arrays.toString(grantResults));
        for (int i : grantResults){
            if (i != PackageManager.PERMISSION_GRANTED){
                Log.d("","miss permissions");
                JavaToCppBridge.requestPermissionIfNecessary();
                Log.e(TAG,"onRequestPermissionsResult requestPermissionIfNecessary");
                return;
            }
        }
        Log.e(TAG,"onRequestPermissionsResult initSdk");
    }

    /**
     * Its only button dismisses the dialog and ends the process with System.exit(0).
     */
    public void showAltertDialog() {
        new AlertDialog.Builder(BaseActivity.this)
                .setTitle("必备权限缺失，无法正常初始化")
                .setMessage("设置->应用->权限管理->地牢求生2->检查是否授予权限[读取本机识别码][存储]")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Log.e(TAG, "onClick: " +which);
                        System.exit(0);
                    }
                })
                .create()
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume: ");
        super.onResume();
        SharedPreferences shared = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        boolean isAgree = shared.getBoolean(keyStr, false);
        Log.d(TAG, "onResume: isAgree " + isAgree);
        // The consent dialog comes back on every resume until agreement is stored, so leaving and
        // returning cannot skip it. A non-root instance built no dialog and shows none.
        if (!isAgree && m_AlertCheckBoxBuilder != null) {
            showCheckBoxAltertDialog();
        }
    }

    /**
     * Pairs with onResume: the consent dialog is hidden on every pause and shown again on resume
     * while consent is missing.
     */
    @Override
    protected void onPause() {
        Log.d(TAG, "onPause: ");
        if (m_checkBoxDialog != null) {
            m_checkBoxDialog.dismiss();
        }
        super.onPause();
    }

    /**
     * Runs on both startup paths. It stores consent, sets up JavaToCppBridge and BaseUtils with
     * this activity, and hands over permissionArray before the permission check and request.
     */
    public void gotoNextPhase() {
        Log.d(TAG, "gotoNextPhase");
        // On the stored-consent path this rewrites true; on the agree path it is what lets the
        // next launch skip the dialog.
        Cocos2dxHelper.setBoolForKey(keyStr, true);
        sJavaToCppBridge = new JavaToCppBridge();
        JavaToCppBridge.init(BaseActivity.this);
        new BaseUtils().init(BaseActivity.this);
        JavaToCppBridge.setNeedPermission(permissionArray);
        JavaToCppBridge.setQuickActivity(this);
        if (JavaToCppBridge.isPermissionOK(this)){
            Log.e(TAG,"onCreate  phase 0 isPermissionOK");
        } else{
            Log.e(TAG,"onCreate  phase 1");
            JavaToCppBridge.requestPermissionIfNecessary();
            Log.e(TAG,"onCreate  phase 2 requestPermissionIfNecessary");
            Log.e(TAG,"onCreate  phase 3 super.onCreate");
        }
        // True only after agreeing in this activity; initSdkAgain then sees the consent written
        // above.
        if (m_directInitSDK) {
            initSdkAgain(BaseActivity.this);
        }
    }

    /**
     * Builds the consent content: the inflated checkbox stacked above a text view with the notice
     * and two HTML links, kept in m_layout for createCheckBoxDialog.
     */
    private void initCheckBox() {
        LayoutInflater inflate = getLayoutInflater();
        m_CheckBoxView = inflate.inflate(R.layout.checkbox_layout, null);
        m_CheckBox = m_CheckBoxView.findViewById(R.id.my_checkbox);
        m_CheckBox.setOnCheckedChangeListener(this);

        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        stringBuilder.append("本游戏是由星河互娱运营的游戏类应用。请您在开始游戏之前,在应用商店仔细阅读");
        Spanned spanned1 = Html.fromHtml("<a href='http://legal.example/agreement/privacy'>《隐私政策》</a>");
        stringBuilder.append(spanned1);
        stringBuilder.append("和");
        Spanned spanned2 = Html.fromHtml("<a href='http://legal.example/agreement/register'>《用户协议》</a>");
        stringBuilder.append(spanned2);
        stringBuilder.append("。为了提供更好的游戏体验，需要联网以及调用您的如下权限，收集必要的信息：" +
                " 1、获取手机信息权限用于登录及区分用户；" +
                " 2、获取设备照片，媒体内容和文件权限用于保存用户账号、游戏数据。" +
                " 3、本应用使用了第三方插件：字节增长营销SDK、QuickSDK，这些插件将获取您的【SIM卡信息】【SD卡数据】【IP地址】，上述信息将被使用的场景为：玩家登录时。使用目的：1、用于标记设备，防止玩家账号遗失，2、为玩家推送更符合个人需要的激励视频广告内容。" +
                "此外，我们需要获得您设备的【存储权限】，用于激励视频缓存功能。" +
                "如果您不同意我们收集并使用以上信息，可能导致游戏无法正常运行，您可以选择前往【手机设置】->【权限管理】关闭授权以终止服务。");

        TextView myTextView = new TextView(this);
        myTextView.setText(stringBuilder);
        // Without LinkMovementMethod, the link spans from Html.fromHtml would show but not respond
        // to taps.
        myTextView.setMovementMethod(LinkMovementMethod.getInstance());


        m_layout = new LinearLayout(this);
        m_layout.setOrientation(LinearLayout.VERTICAL);
        m_layout.addView(m_CheckBoxView);
        m_layout.addView(myTextView);
    }

    /**
     * The first call creates the dialog from m_TipBuilder, which createTipDialog must have filled;
     * later calls re-show the same instance.
     */
    private void showTipsDialog() {
        Log.d(TAG, "showTipsDialog: ");
        if (m_TipDialog == null) {
            m_TipDialog = m_TipBuilder.show();
        } else {
            m_TipDialog.show();
        }
    }

    /**
     * Its only button reopens the consent dialog.
     */
    private void createTipDialog() {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        stringBuilder.append("您需要先勾选单选框后，再点击同意按钮");
        TextView textView = new TextView(this);
        textView.setText(stringBuilder);
        m_TipBuilder = new AlertDialog.Builder(this);
        m_TipBuilder.setView(textView);
        m_TipBuilder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showCheckBoxAltertDialog();
            }
        });
        // A back press on the tip returns to the consent dialog too.
        m_TipBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                showCheckBoxAltertDialog();
            }
        });
    }

    /**
     * Reads m_CheckBox and m_layout, so it needs initCheckBox first. The positive button and a
     * cancel both end the process with System.exit(0); the negative button is the agree path.
     */
    private void createCheckBoxDialog() {
        Log.e(TAG, "m_CheckBox: "+ m_CheckBox.getId());
        m_AlertCheckBoxBuilder = new AlertDialog.Builder(this);
        m_AlertCheckBoxBuilder.setTitle("请确认声明与条款");
        m_AlertCheckBoxBuilder.setView(m_layout);
        m_AlertCheckBoxBuilder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                System.exit(0);
            }
        });
        m_AlertCheckBoxBuilder.setNegativeButton("同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // AlertDialog dismisses itself on any builder-set button, so in the unticked case
                // the consent dialog closes and the tip takes its place until the tip reopens it.
                if (m_isSelect) {
                    dialog.dismiss();
                    m_directInitSDK = true;
                    gotoNextPhase();
                } else {
                    showTipsDialog();
                }
            }
        });
        m_AlertCheckBoxBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                System.exit(0);
            }
        });
    }

    /**
     * Called from onCreate, onResume and the tip dialog; the first call creates the dialog and
     * later ones re-show it. On a fresh start without consent, both onCreate and onResume call it.
     */
    public void showCheckBoxAltertDialog() {
        Log.d(TAG, "showCheckBoxAltertDialog: ");
        if (m_checkBoxDialog == null) {
            m_checkBoxDialog = m_AlertCheckBoxBuilder.show();
        } else {
            m_checkBoxDialog.show();
        }
    }

    @Override
    public void initSdk(Activity activity) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        Log.d(TAG, "onCheckedChanged: " + isChecked);

        if (isChecked) {
            m_isSelect = true;
        } else {
            m_isSelect = false;
        }
    }


}
