package com.example.myapplication.ui;

/**
 * One entry of the query history: the tracking number and the phone sent with it, or "".
 */
public class CoordinateAlterSample {

    private String tmpDate;
    private String name;

    public CoordinateAlterSample(String tmpDate, String name) {
        this.tmpDate = tmpDate;
        this.name = name;
    }

    public String tmpDate() {
        return tmpDate;
    }

    public String name() {
        return name;
    }
}
