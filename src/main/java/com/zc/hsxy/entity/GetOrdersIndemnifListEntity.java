/*
 * Holds a result string and one OrdersIndemnifyBean, which has an amount, an exceed string and two
 * Object-typed fields, xm and mode. Each method only reads or writes one field.
 */
package com.zc.hsxy.entity;

/**
 * 备注:赔偿
 */
public class GetOrdersIndemnifListEntity {

    private String result;
    private OrdersIndemnifyBean ordersIndemnify;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public OrdersIndemnifyBean getOrdersIndemnify() {
        return ordersIndemnify;
    }

    public void setOrdersIndemnify(OrdersIndemnifyBean ordersIndemnify) {
        this.ordersIndemnify = ordersIndemnify;
    }

    public static class OrdersIndemnifyBean {

        /**
         * Stored as a double, so amounts are binary floating point; an unset amount reads as 0.0.
         */
        private double amount;
        private String exceed;
        /**
         * xm and mode are declared as Object, so callers must check the runtime type before
         * casting; unset, they are null.
         */
        private Object xm;
        private Object mode;

        public double getAmount() {
            return amount;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public String getExceed() {
            return exceed;
        }

        public void setExceed(String exceed) {
            this.exceed = exceed;
        }

        public Object getXm() {
            return xm;
        }

        public void setXm(Object xm) {
            this.xm = xm;
        }

        public Object getMode() {
            return mode;
        }

        public void setMode(Object mode) {
            this.mode = mode;
        }
    }
}
