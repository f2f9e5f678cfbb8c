package com.EldaLio.net.model;

/**
 * An order's state: status "0" paid, "1" waiting for payment.
 */
public class OrderStatus {

    private String status;
    private String result;

    public String getStatus() {
        return status;
    }

    public String getResult() {
        return result;
    }
}
