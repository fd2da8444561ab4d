/*
 * Carries one payment request. The public fields default to empty strings, and goodsNum defaults
 * to 0. The private SDK order number, pay type, H5 flag and query count are reached only through
 * the accessors below. Being Serializable, the whole object, private fields included, serializes
 * together.
 */
package com.beldano.sdk.bean;

import java.io.Serializable;

/**
 * 支付参数
 */

public class PayData implements Serializable {
    /**
     * 游戏类型 角色类型
     */
    public String goodsType = "";

    /**
     * 支付金额
     */
    public String amount = "";

    /**
     * 商品名称
     */
    public String goodsName = "";

    /**
     * 商品id
     */
    public String goodsId = "";


    /**
     * 游戏内订单号
     */
    public String orderNum = "";

    /**
     * 金额单位
     */
    public String amount_unit = "";

    /**
     * 透传字段
     */
    public String ext = "";

    /**
     * 游戏服务器对该笔订单的回调接口
     */
    public String notify_url = "";

    /**
     * 游戏角色ID
     */
    public String site_uid = "";

    /**
     * 商品数量
     */
    public int goodsNum;


    /**
     * 预留参数
     */
    public String extras_params = "";

    /**
     * sdkOrderNumber  内部使用
     */
    private String sdkOrderNum = "";

    /**
     * 支付类型   内部使用
     */
    private String payType = "";

    /**
     * 是否为H5支付  内部使用
     */
    private boolean isH5;

    /**
     * 查询次数
     */
    private int queryNum;

    /**
     * Empty string until setPayType is called.
     */
    public String getPayType() {
        return payType;
    }

    /**
     * Starts at 0; nothing in this class changes it except setQueryNum.
     */
    public int getQueryNum() {
        return queryNum;
    }

    /**
     * Empty string until setSdkOrderNum assigns one.
     */
    public String getSdkOrderNum() {
        return sdkOrderNum;
    }

    /**
     * False by default until setH5 is called.
     */
    public boolean isH5() {
        return isH5;
    }

    public void setH5(boolean h5) {
        isH5 = h5;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setQueryNum(int queryNum) {
        this.queryNum = queryNum;
    }

    public void setSdkOrderNum(String sdkOrderNum) {
        this.sdkOrderNum = sdkOrderNum;
    }
}
