// Stand-in for the XG host (the publisher's multi-channel framework on the Unity engine), not served here.
package com.syverio.client.api.entity;

/** One purchase as the game asks for it. */
public class PayInfo {
    private int payAmount;
    private String productName;
    private int productQuantity;
    private String productDesc;
    private String serverId;
    private String roleId;
    private String gameTradeNo;

    public int getPayAmount() { return payAmount; }

    public void setPayAmount(int payAmount) { this.payAmount = payAmount; }

    public String getProductName() { return productName; }

    public void setProductName(String productName) { this.productName = productName; }

    public int getProductQuantity() { return productQuantity; }

    public void setProductQuantity(int productQuantity) { this.productQuantity = productQuantity; }

    public String getProductDesc() { return productDesc; }

    public void setProductDesc(String productDesc) { this.productDesc = productDesc; }

    public String getServerId() { return serverId; }

    public void setServerId(String serverId) { this.serverId = serverId; }

    public String getRoleId() { return roleId; }

    public void setRoleId(String roleId) { this.roleId = roleId; }

    public String getGameTradeNo() { return gameTradeNo; }

    public void setGameTradeNo(String gameTradeNo) { this.gameTradeNo = gameTradeNo; }

    @Override
    public String toString() {
        return "PayInfo{payAmount=" + payAmount + ", productName=" + productName + ", productQuantity="
                + productQuantity + ", productDesc=" + productDesc + ", serverId=" + serverId + ", roleId="
                + roleId + ", gameTradeNo=" + gameTradeNo + "}";
    }
}
