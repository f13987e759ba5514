/*
 * Adds three int counters to the status fields: currentYP, total_yp and currentFlow. Being
 * primitives, they are never null, and an unset counter cannot be told apart from one set to 0.
 */
package com.norbemex.haiyan.edu.response;

public class UserAccountInfoGetResponse extends BaseResponse {

    /**
     * Each counter stays 0 when the response does not set it.
     */
    private int currentYP = 0;
    private int total_yp = 0;
    private int currentFlow = 0;

    public int getCurrentYP() {
        return currentYP;
    }

    public void setCurrentYP(int currentYP) {
        this.currentYP = currentYP;
    }

    public int getCurrentFlow() {
        return currentFlow;
    }

    public void setCurrentFlow(int currentFlow) {
        this.currentFlow = currentFlow;
    }

    public int getTotal_yp() {
        return total_yp;
    }

    public void setTotal_yp(int total_yp) {
        this.total_yp = total_yp;
    }

}
