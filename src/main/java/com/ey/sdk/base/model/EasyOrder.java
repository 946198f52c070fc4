/*
 * Mutable holder for one payment that passes between the game and GooglePay. The game fills in the
 * product and its order id. GooglePay fills in the purchase token, the result state and, on
 * failure, the code and message, then hands the same object back through IEasyListener.
 */
package com.ey.sdk.base.model;

/**
 * One payment: the product asked for, the game's order id and, once known, the result.
 */
public class EasyOrder {
    private String productID;
    private String productName;
    private String productDesc;
    private int price;
    private String cpOrderID;
    private String offerToken;
    /**
     * Set to true when reportPayResult reports success and to false when it reports a failure.
     */
    private boolean state;
    private String token;
    /**
     * The billing response code as text (for example "1" for a purchase the user cancelled), with
     * msg holding its debug message; both are set by notifyPayFailed.
     */
    private String code;
    private String msg;

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getCpOrderID() {
        return cpOrderID;
    }

    public void setCpOrderID(String cpOrderID) {
        this.cpOrderID = cpOrderID;
    }

    public String getOfferToken() {
        return offerToken;
    }

    public void setOfferToken(String offerToken) {
        this.offerToken = offerToken;
    }

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
