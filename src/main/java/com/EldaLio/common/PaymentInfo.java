package com.EldaLio.common;

/**
 * What the game pays for: the role paying, and the product and its amount.
 */
public class PaymentInfo extends RoleDataInfo {

    private String amount;
    private String productName;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }
}
