/*
 * Application startup that builds a privacy-agreement dialog with a permission list, registers the
 * agreement SDK, the permission listener and LitePal, and attaches an SDK init callback to
 * agreement acceptance. It then creates one ad provider by reflection from a flavor key and keeps
 * it in a field. onTerminate, onTrimMemory and onLowMemory all shut that provider down through
 * providerExit. Any exception during startup is caught and logged, so a failed lookup leaves the
 * provider null and the exit paths do nothing.
 */
package com.ixtenix.talkingfriends;

import android.Manifest;

import com.jinke.demand.JkPermissionsEvent;
import com.jinke.demand.agreement.JkPrivacyAgreement;
import com.jinke.demand.agreement.JkPrivacyAgreementSDK;
import com.jinke.demand.agreement.util.PrivacyAgreementBuild;
import com.jkjoy.Initialization;
import com.ixtenix.engine.EngineApplication;
import com.ixtenix.funnetworks.util.Log;
import com.ixtenix.talkingfriends.ad.BaseProvider;

import java.util.HashMap;
import java.util.Map;

import org.litepal.LitePal;

public class ChinaAdApplication extends EngineApplication {

    private final String TAG = "LIBADS_" + ChinaAdApplication.class.getName();
    /**
     * Default permission list for the agreement dialog; keys containing "oppo" use the shorter
     * list below, which leaves out the phone-state permission.
     */
    private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    private String[] permissions_oppo = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Null until the reflective lookup and cast succeed; an exception before that point leaves it
     * null.
     */
    private BaseProvider provider;


    /**
     * Maps a flavor key to a provider class's simple name in com.ixtenix.talkingfriends.ad.
     * Several keys share a class; for example, "oppoad" and "oppoadtwo" both give OppoAdProvider.
     * A key not listed here gives null, and the reflective lookup below then throws inside
     * onCreate's catch.
     */
    protected final Map<String, String> dimensionList =
            new HashMap<String, String>();


    {
        dimensionList.put("meizuad", "MeizuAdProvider");
        dimensionList.put("oppoad", "OppoAdProvider");
        dimensionList.put("oppoadtwo", "OppoAdProvider");
        dimensionList.put("jinkead", "JinkeAdProvider");
        dimensionList.put("miad", "XiaomiAdProvider");
        dimensionList.put("mijiumengad", "XiaomiJiumengAdProvider");
        dimensionList.put("miadtwo", "XiaomiAdProvider");
        dimensionList.put("baidad", "BaiduAdProvider");
        dimensionList.put("ad360", "Ad360Provider");
        dimensionList.put("ad360two", "Ad360TwoProvider");
        dimensionList.put("ad360twojinke", "Ad360twojinkeadProvider");
        dimensionList.put("ad360jinke", "Ad360jinkeadProvider");
        dimensionList.put("gioneead", "GioneeadProvider");
        dimensionList.put("lenovoad", "LenovoProvider");
        dimensionList.put("ucad", "UcadProvider");
        dimensionList.put("ucadtwo", "UcadProvider");
        dimensionList.put("noad", "NoAdProvider");
        dimensionList.put("vivoad", "VivoAdProvider");
        dimensionList.put("vivoadtwo", "VivoAdProvider");
        dimensionList.put("ucjinkead", "UcjinkeadProvider");
        dimensionList.put("ad4399", "Ad4399Provider");
        dimensionList.put("sougouad", "SougouAdProvider");
        dimensionList.put("gdtad", "GdtAdProvider");
        dimensionList.put("jiumengad", "JiumengAdProvider");
        dimensionList.put("lenovoadtwo", "LenovoTwoProvider");
        dimensionList.put("meizujiumengad", "MeizuJiumengProvider");
        dimensionList.put("ad360twojiumeng", "Ad360twoJiumengAdProvider");
        dimensionList.put("lenovotwojiumengad", "LenovoTwoJiumengProvider");
        dimensionList.put("huaweiad", "HuaweiAdProvider");
        dimensionList.put("ad4399jiumeng", "Ad4399JiumengAdProvider");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            //隐私政策弹窗
            PrivacyAgreementBuild build = new PrivacyAgreementBuild();
            build.setDebug(true);
            //拒绝政策后显示的文字
            build.setToastText("应用缺少SDK运行必须的<手机设备信息>、<数据存储> 权限！请点击\"应用权限\"，打开所需要的权限。");
            // The key is fixed to "miad", so provideName is "XiaomiAdProvider" and the contains
            // check below takes the else branch, using both permissions.
            String flavor = "miad";
            String provideName = dimensionList.get(flavor);
             if (flavor.contains("oppo")){
                  build.setPermissions(permissions_oppo);
              }else {
                 build.setPermissions(permissions);
            }

            //初始化SDK
            JkPrivacyAgreementSDK.registerInit(this, build);
            //初始化权限监听器
            JkPermissionsEvent.Init(this);
            //初始化LitePal
            LitePal.initialize(this);
            // Initialization.init runs in this callback rather than inline in onCreate.
            JkPrivacyAgreementSDK.registerApplicationListener(new JkPrivacyAgreement.ApplicationListener() {
                @Override
                public void agreementAccept() {
                    //隐私政策接受后执行初始化
                    Initialization.init(ChinaAdApplication.this);
                }
            });
            Log.i(TAG, "Application create dimension: " + flavor + " using provider: " + provideName);
            // The class name is the package prefix plus the mapped simple name, so an unmapped key
            // gives a name ending in "null" and Class.forName throws into the catch. newInstance
            // needs an accessible no-argument constructor, and the cast throws if the class does
            // not extend BaseProvider.
            Class<?> classType = Class.forName("com.ixtenix.talkingfriends.ad." + provideName);
            provider = (BaseProvider) classType.newInstance();
            // Passes true for all three flags before register hands the provider this application.
            provider.setAdType(true, true, true);
            provider.register(this);

        } catch (Exception e) {
            Log.e(TAG, "Exception happen when set AD provider: " + e);
        }

    }

    /**
     * Calls exit on the provider if one was created and logs failures with the given code: 0 from
     * onTerminate, 1 from onLowMemory, and the platform trim level from onTrimMemory. The field is
     * not cleared, so each of these callbacks calls exit again on the same provider.
     */
    private void providerExit(int whichone) {
        try {
            if (provider != null) {
                provider.exit(this);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception happen when exit AD in level" + whichone + " Provider: " + e);
        }
    }

    @Override
    public void onTerminate() {
        providerExit(0);
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        providerExit(level);
        super.onTrimMemory(level);
    }

    @Override
    public void onLowMemory() {
        providerExit(1);
        super.onLowMemory();
    }
}
