/*
 * Stand-in for the UPay SDK core (com.dalritra.sdk.upay_inland.base) that ChannelImpl plugs into: an order the game pays.
 */
package com.dalritra.sdk.upay_inland.base.upaytopbean;

public class UserOrder {
    private String productId;
    private String goodsName;
    private double amount;
    private String currency;
    private String channelTransId;
    private String channelId;
    private String serverId;
    private String transId;

    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public String getGoodsName() { return goodsName; }
    public void setGoodsName(String goodsName) { this.goodsName = goodsName; }
    public double getAmount() { return amount; }
    public void setAmount(double amount) { this.amount = amount; }
    public String getCurrency() { return currency; }
    public void setCurrency(String currency) { this.currency = currency; }
    public String getChannelTransId() { return channelTransId; }
    public void setChannelTransId(String channelTransId) { this.channelTransId = channelTransId; }
    public String getChannelId() { return channelId; }
    public void setChannelId(String channelId) { this.channelId = channelId; }
    public String getServerId() { return serverId; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public String getTransId() { return transId; }
    public void setTransId(String transId) { this.transId = transId; }
}
