package com.example.myapplication.ui;

/**
 * One step of a shipment's route: when it happened and what happened.
 */
public class StepModel {

    private String time;
    private String status;

    public StepModel(String time, String status) {
        this.time = time;
        this.status = status;
    }

    public String getTime() {
        return time;
    }

    public String getStatus() {
        return status;
    }
}
