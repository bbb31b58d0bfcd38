/*
 * Public static payment and app settings kept as mutable fields: the item price, app and vendor
 * names and ids, the goods label and a notice string.
 */
package com.obratro.sl.fsn;

public class GloableParams {

    public static double amount = 0.01;    //商品的价格
    public static String markMsg = "msg";
    public static String appName = "忍者萌剑传";        //填写相对应的应用名称信息
    public static String appId = "YOUR_APP_ID"; //填写相对应的应用ID
    public static String cpName = "示例厂商";        //填写相对应的CP名称信息
    public static String cpId = "YOUR_CP_ID";
    public static String goodsName = "100金币";    //商品名称
    public static String noticeUrl = "CI-notice";

}
