package com.norbemex.haiyan.edu.response;

public class UserAccountInfoGetResponse extends BaseResponse {

    /**
     * Read through getCurrentYP and getCurrentFlow. Each counter stays 0 when the response does
     * not set it.
     */
    private int current = 0;
    private int total_yp = 0;
    private int flow = 0;

    public int getCurrentYP() {
        return current;
    }

    public void setCurrentYP(int current) {
        this.current = current;
    }

    public int getCurrentFlow() {
        return flow;
    }

    public void setCurrentFlow(int flow) {
        this.flow = flow;
    }

    public int getTotal_yp() {
        return total_yp;
    }

    public void setTotal_yp(int total_yp) {
        this.total_yp = total_yp;
    }

}
