/*
 * Adds gift and bonus image addresses, a bonus title and content address, an int counter, and hint
 * and share texts to the inherited status fields. It is Serializable, but BaseResponse is not. So
 * Java serialization writes only the fields declared here. On reading back, BaseResponse's
 * no-argument constructor runs and resets its four fields to empty strings.
 */
package com.norbemex.haiyan.edu.response;

import java.io.Serializable;

public class ShakeOverResponse extends BaseResponse implements Serializable {

    /**
     * Fixes the stream version, so compatible changes to the field list do not by themselves make
     * previously written data unreadable.
     */
    private static final long serialVersionUID = 2039079472343957859L;
    private String giftImageUrl = "";
    private String bonusTitleText = "";
    private String bonusContentUrl = "";
    private String bonusImageUrl = "";
    /**
     * The only numeric field here; 0 until set.
     */
    private int currentYP = 0;
    private String hintMessageText = "";
    private String shareContentText = "";

    public String getGiftImageUrl() {
        return giftImageUrl;
    }

    public void setGiftImageUrl(String giftImageUrl) {
        this.giftImageUrl = giftImageUrl;
    }

    public String getBonusTitleText() {
        return bonusTitleText;
    }

    public void setBonusTitleText(String bonusTitleText) {
        this.bonusTitleText = bonusTitleText;
    }

    public String getBonusContentUrl() {
        return bonusContentUrl;
    }

    public void setBonusContentUrl(String bonusContentUrl) {
        this.bonusContentUrl = bonusContentUrl;
    }

    public String getBonusImageUrl() {
        return bonusImageUrl;
    }

    public void setBonusImageUrl(String bonusImageUrl) {
        this.bonusImageUrl = bonusImageUrl;
    }

    public int getCurrentYP() {
        return currentYP;
    }

    public void setCurrentYP(int currentYP) {
        this.currentYP = currentYP;
    }

    public String getHintMessageText() {
        return hintMessageText;
    }

    public void setHintMessageText(String hintMessageText) {
        this.hintMessageText = hintMessageText;
    }

    public String getShareContentText() {
        return shareContentText;
    }

    public void setShareContentText(String shareContentText) {
        this.shareContentText = shareContentText;
    }

}
