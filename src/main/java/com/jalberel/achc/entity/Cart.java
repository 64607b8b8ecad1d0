/*
 * Mutable cart line whose fields MakeOrderActivity copies one for one into an order request. After
 * the reply, status, returnMsg, carno and remark are saved back, and the notice screen fills in
 * groupusermail and isSendNotice.
 */
package com.jalberel.achc.entity;

/**
 * 購物車(下單明細)
 */
public class Cart {
    public String orderSeq = null;
    public String auart = null;
    public String vgbel = null;
    public String vkorg = null;
    public String vtweg = null;
    public String spart = null;
    public String kunwe = null;
    public String kunweName = null;
    public String kunag = null;
    public String bstkd = null;
    public String posnr = null;
    public String matnr = null;
    public String matnrName = null;
    public String kwmeng = null;
    /**
     * A boxed Double that starts at 0.0, unlike the String fields, which start null.
     */
    public Double kbetr = 0.0;
    public String plant = null;
    public String bzirk = null;
    public String inco1 = null;
    public String inco2 = null;
    public String zterm = null;
    public String vstel = null;
    public String route = null;
    public String orderUserName = null;
    public String mailList = null;
    public String status = null;
    public String returnMsg = null;
    public String carno = null;
    public String remark = null;
    public String groupusermail = null;
    public String isSendNotice = null;
    public String ysdd = null;
}
