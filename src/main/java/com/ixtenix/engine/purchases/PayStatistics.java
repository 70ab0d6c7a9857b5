/*
 * Keeps a running total of paid amounts and a stored ID card number in SharedPreferences, and uses
 * them to gate purchases behind real-name certification. Init stores the Activity and must run
 * before any other method, since each one reads SharedPreferences through it. AddPay adds a price
 * to the persisted total. IsCertification rereads both values from storage before each check, so
 * the static fields only cache the latest read.
 */
package com.ixtenix.engine.purchases;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class PayStatistics {
    private static Activity activity=null;
    /**
     * Set once by Init; once it is non-null, later Init calls no longer replace activity.
     */
    private static PayStatistics mPayStatistics = null;
    //身份证
    private static String CardNumber ="";

    /**
     * Cached sum of paid amounts in whole units; the value persisted under the same key is what
     * each method rereads.
     */
    private static int StatisticsAmount = 0;
    /**
     * 构造函数私有化，保证对象为一个
     */
    private PayStatistics(){
        @SuppressLint("WrongConstant")
        SharedPreferences CardNumberP = activity.getSharedPreferences("CardNumber",Context.MODE_PRIVATE);//CardNumber

        //读取数据
        CardNumber =CardNumberP.getString("CardNumber","");

//消费统计
        @SuppressLint("WrongConstant")
        SharedPreferences sharePref_Statistics = activity.getSharedPreferences("StatisticsAmount",Context.MODE_PRIVATE);//StatisticsAmount
//读取数据
        StatisticsAmount =sharePref_Statistics.getInt("StatisticsAmount",0);

    }

    /**
     * 初始化当前对象
     */
    public static void Init(Activity mActivity){
        if(mPayStatistics == null)
        {
            activity=mActivity;
            mPayStatistics = new PayStatistics();

        }

    }

    /**
     * @param Amount 支付金额
     */
    public static void AddPay(String Amount){
        getConsumptionAmount();
        // Amount must be a whole number once 元 is removed, or Integer.valueOf throws
        // NumberFormatException; for example "6元" becomes 6.
        String ad= Amount.replaceAll("元", "");
        @SuppressLint("WrongConstant")
        SharedPreferences sharePref_Statistics = activity.getSharedPreferences("StatisticsAmount",Context.MODE_PRIVATE);//StatisticsAmount
        SharedPreferences.Editor edit_Statistics = sharePref_Statistics.edit();//获取编辑器

        // Adds to the total just reread, e.g. a stored 995 plus "6元" gives 1001, which crosses the
        // 1000 threshold that IsCertification checks.
        edit_Statistics.putInt("StatisticsAmount",(Integer.valueOf(ad)+StatisticsAmount));
        //提交修改
        edit_Statistics.commit();//提交修改
    }
    private static void getConsumptionAmount(){
        @SuppressLint("WrongConstant") SharedPreferences sharePref_Statistics = activity.getSharedPreferences("StatisticsAmount",Context.MODE_PRIVATE);//StatisticsAmount
        //读取支出数据
        StatisticsAmount =sharePref_Statistics.getInt("StatisticsAmount",0);
    }
    private static void getCertification() {
        @SuppressLint("WrongConstant") SharedPreferences Certification = activity.getSharedPreferences("CardNumber",Context.MODE_PRIVATE);//CardNumber
        CardNumber =Certification.getString("CardNumber","");
    }

    /**
     * 这里更新数据触发实名认证点击事件
     * @return  点击实名认证后点击为false    无需实名认证为true
     */
    public static boolean IsCertification(){

        getConsumptionAmount();
        getCertification();
        //大于一千 未实名认证
        if (StatisticsAmount >= 1000 && "".equals(CardNumber)){
            // Only packages whose name contains this substring get the check; for every other
            // package this method returns true.
            if (activity.getPackageName().contains("nearme.gamecenter")){
                try {
                    // The activity class is looked up by name; if it is absent, the stack trace is
                    // printed and false is still returned.
                    Class<?> forName= Class.forName("com.jinke.demand.IdCardAcrivity");
                    Intent intent = new Intent(activity, forName);
                    activity.startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                return false;
            }
        }
        return true;
    }

    /**
     * 实名认证点击打开
     */
    public static void IsCertification(boolean is){

        getConsumptionAmount();
        getCertification();
        //未实名认证
        if ("".equals(CardNumber)){
            if (activity.getPackageName().contains("nearme.gamecenter")){
                try {
                    Class<?> forName= Class.forName("com.jinke.demand.IdCardAcrivity");
                    Intent intent = new Intent(activity, forName);
                    activity.startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
