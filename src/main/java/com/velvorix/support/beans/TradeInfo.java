/*
 * Holds one order's details (order references, amount, product, account, server and role identity,
 * request codes and flags) as a mutable bean filled through setters and read through getters.
 * isTradeInfoReady checks that the fields an order cannot go ahead without are present. Which
 * fields it requires depends on the GameSupport singleton's isCPGame() at the moment of the call,
 * so the answer can change while the bean stays the same.
 */
package com.velvorix.support.beans;

import com.velvorix.support.components.GameSupport;
import com.velvorix.support.utils.FormatUtil;

public class TradeInfo {

    private String cpOrderInfo;
    private String eglsOrderInfo;
    private String amount;
    private String productId;
    private String productName;
    private String eglsUid;
    private String serverId;
    private String roleId;
    /**
     * roleLevel, vipLevel and both request codes read as 0 until set, and nothing here tells an
     * unset 0 from a real one.
     */
    private int roleLevel;
    private int vipLevel;
    private int googlePlayRequestCode;
    private int onestoreRequestCode;
    /**
     * A caller that never calls setPurchaseType reads "inapp", not null.
     */
    private String purchaseType = "inapp";
    private boolean isSandBox;
    private String otherParam;
    private int flag;

    /**
     * Returns false at the first empty field among productId, productName and amount, as judged by
     * FormatUtil.isEmpty; for example, productId and productName set with amount "" gives false.
     */
    public boolean isTradeInfoReady() {
        if (FormatUtil.isEmpty(productId)) {
            return false;
        }
        if (FormatUtil.isEmpty(productName)) {
            return false;
        }
        if (FormatUtil.isEmpty(amount)) {
            return false;
        }

        // cpOrderInfo is required only when isCPGame() is true; otherwise a null cpOrderInfo still
        // passes, and no other field is ever checked.
        if(GameSupport.getInstance().isCPGame()){
            if (FormatUtil.isEmpty(cpOrderInfo)) {
                return false;
            }
        }

        return true;
    }

    public String getCpOrderInfo() {
        return cpOrderInfo;
    }

    public void setCpOrderInfo(String cpOrderInfo) {
        this.cpOrderInfo = cpOrderInfo;
    }

    public String getEglsOrderInfo() {
        return eglsOrderInfo;
    }

    public void setEglsOrderInfo(String eglsOrderInfo) {
        this.eglsOrderInfo = eglsOrderInfo;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getEglsUid() {
        return eglsUid;
    }

    public void setEglsUid(String eglsUid) {
        this.eglsUid = eglsUid;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public int getGooglePlayRequestCode() {
        return googlePlayRequestCode;
    }

    public void setGooglePlayRequestCode(int googlePlayRequestCode) {
        this.googlePlayRequestCode = googlePlayRequestCode;
    }

    public int getOnestoreRequestCode() {
        return onestoreRequestCode;
    }

    public void setOnestoreRequestCode(int onestoreRequestCode) {
        this.onestoreRequestCode = onestoreRequestCode;
    }

    public boolean isSandBox() {
        return isSandBox;
    }

    /**
     * The setter is named setSandBox, but it writes the field isSandBox, which isSandBox()
     * returns.
     */
    public void setSandBox(boolean sandBox) {
        isSandBox = sandBox;
    }

    public String getOtherParam() {
        return otherParam;
    }

    public void setOtherParam(String otherParam) {
        this.otherParam = otherParam;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getPurchaseType() {
        return purchaseType;
    }

    public void setPurchaseType(String purchaseType) {
        this.purchaseType = purchaseType;
    }
}
