/*
 * Carries one detail image's fields. The name and the display order can be set but have no getter
 * here, so only the file and the usage can be read back. Strings start as "" and the order at 0.
 */
package com.norbemex.haiyan.edu.info;

/**
 * One image of a store book's detail: file, name, usage and display order.
 */
public class BookStoreDetailsInfo {
    private String imageFile = "";
    private String imageName = "";
    private String imageUsage = "";
    private int displayOrder = 0;

    public String getImageFile() {
        return imageFile;
    }

    public void setImageFile(String imageFile) {
        this.imageFile = imageFile;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getImageUsage() {
        return imageUsage;
    }

    public void setImageUsage(String imageUsage) {
        this.imageUsage = imageUsage;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }
}
