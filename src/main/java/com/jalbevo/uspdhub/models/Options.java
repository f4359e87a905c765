package com.jalbevo.uspdhub.models;

public class Options {
    private String ID;
    private String OptionName;
    private String OrderNo;

    public String getID() {
        return ID;
    }

    public String getOptionName() {
        return OptionName;
    }

    public String getOrderNo() {
        return OrderNo;
    }


    /**
     * OptionName must not be null. Escaped ampersands such as "A &amp; B" become "A & B".
     */
    public Options(String ID, String OptionName, String OrderNo) {
        this.ID = ID;
        this.OptionName = OptionName.replaceAll("&amp;", "&");
        this.OrderNo = OrderNo;
    }

}
