/*
 * Mutable pair of endpoints, start (startX, startY) and end (endX, endY), for one detection line;
 * the fields are package-private, so code in the same package can read them without the getters.
 */
package com.nordavik.Library.model;

/**
 * Description: 检测线
 * <p>
 */

public class CrossLineInfo {
    int startX;
    int startY;
    int endX;
    int endY;

    /**
     * This is the only constructor, so every instance begins with all four coordinates set, with
     * no range check.
     */
    public CrossLineInfo(int startX, int startY, int endX, int endY) {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
    }

    public int getEndX() {
        return endX;
    }

    public int getEndY() {
        return endY;
    }

    public int getStartX() {
        return startX;
    }

    public int getStartY() {
        return startY;
    }

    public void setEndX(int endX) {
        this.endX = endX;
    }

    public void setEndY(int endY) {
        this.endY = endY;
    }

    public void setStartX(int startX) {
        this.startX = startX;
    }

    public void setStartY(int startY) {
        this.startY = startY;
    }
}
