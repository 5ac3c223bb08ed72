/*
 * Holds one visit's rectangle as four float edges plus a visit id and a time label. It answers
 * whether a point lies inside the rectangle or whether a vertical span meets it. It is a
 * Parcelable whose constructor reads the fields in the order writeToParcel writes them.
 */
package com.draralia.drwidget_gabinet.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class VisitSquareElement implements Parcelable {

    private int visitId;
    private float top, bottom, left, right;
    private String timeString;

    /**
     * The read order (id, top, bottom, left, right, time string) must mirror writeToParcel.
     * Changing either side alone shifts every later value into the wrong field.
     */
    public VisitSquareElement(Parcel in) {
        visitId = in.readInt();
        top = in.readFloat();
        bottom = in.readFloat();
        left = in.readFloat();
        right = in.readFloat();
        timeString = in.readString();
    }

    public static final Creator<VisitSquareElement> CREATOR = new Creator<VisitSquareElement>() {
        @Override
        public VisitSquareElement createFromParcel(Parcel in) {
            return new VisitSquareElement(in);
        }

        @Override
        public VisitSquareElement[] newArray(int size) {
            return new VisitSquareElement[size];
        }
    };

    public VisitSquareElement(int visitId, float top, float bottom, float left, float right, String timeString) {
        this.visitId = visitId;
        this.top = top;
        this.bottom = bottom;
        this.left = left;
        this.right = right;
        this.timeString = timeString;
    }

    public int getVisitId() {
        return visitId;
    }

    public void setVisitId(int visitId) {
        this.visitId = visitId;
    }

    public float getTop() {
        return top;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public float getBottom() {
        return bottom;
    }

    public void setBottom(float bottom) {
        this.bottom = bottom;
    }

    public float getLeft() {
        return left;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public float getRight() {
        return right;
    }

    public void setRight(float right) {
        this.right = right;
    }

    public String getTimeString() {
        return timeString;
    }

    public void setTimeString(String timeString) {
        this.timeString = timeString;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VisitSquareElement that = (VisitSquareElement) o;

        if (visitId != that.visitId) return false;
        if (Float.compare(that.top, top) != 0) return false;
        if (Float.compare(that.bottom, bottom) != 0) return false;
        if (Float.compare(that.left, left) != 0) return false;
        if (Float.compare(that.right, right) != 0) return false;
        return Objects.equals(timeString, that.timeString);
    }

    /**
     * Float.compare in equals tells -0.0f from +0.0f and counts NaN equal to itself. The hash maps
     * both zeros to 0 and every NaN to one bit pattern, so equal elements still hash alike.
     */
    @Override
    public int hashCode() {
        int result = visitId;
        result = 31 * result + (top != +0.0f ? Float.floatToIntBits(top) : 0);
        result = 31 * result + (bottom != +0.0f ? Float.floatToIntBits(bottom) : 0);
        result = 31 * result + (left != +0.0f ? Float.floatToIntBits(left) : 0);
        result = 31 * result + (right != +0.0f ? Float.floatToIntBits(right) : 0);
        result = 31 * result + (timeString != null ? timeString.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(visitId);
        dest.writeFloat(top);
        dest.writeFloat(bottom);
        dest.writeFloat(left);
        dest.writeFloat(right);
        dest.writeString(timeString);

    }

    /**
     * Comparisons are strict, so points on an edge are outside: with left 10 and right 50, x = 10
     * misses and x = 10.5 hits. It can return true only when left < right and top < bottom.
     */
    public boolean isPointInSquare(float x, float y) {
        return x > left && x < right && y > top && y < bottom;
    }

    /**
     * The test is inclusive and vertical only: with top 100 and bottom 200, a tap span of 200 to
     * 260 overlaps but 201 to 260 does not. Left and right are never checked.
     */
    public boolean overlap(float tapTop, float tapBottom){
        if (tapBottom < top)
            return false;
        if (bottom < tapTop)
            return false;

        return true;
    }

    /**
     * Leaves out visitId and timeString and prints only the rectangle.
     */
    @Override
    public String toString() {
        return "VisitSquareElement{" +
                "top=" + top +
                ", bottom=" + bottom +
                ", left=" + left +
                ", right=" + right +
                '}';
    }
}
