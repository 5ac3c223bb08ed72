package com.weldanor.utils.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One reimbursement level of a drug: its label (e.g. "100%", "50%") with the prices the embedded
 * database gives for it; "X" stands for an unknown price.
 */
public class Price implements Parcelable, Serializable {

    private final String level;
    private final String retailPrice;
    private final String patientPrice;
    private final String refundLimit;
    private final String surcharge;

    public Price(String level, String retailPrice, String patientPrice, String refundLimit, String surcharge) {
        this.level = level;
        this.retailPrice = retailPrice;
        this.patientPrice = patientPrice;
        this.refundLimit = refundLimit;
        this.surcharge = surcharge;
    }

    protected Price(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
    }

    /**
     * The level, as the prescription's refund field and its spinner show it.
     */
    public String getPriceLabel() {
        return level;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(level);
        dest.writeString(retailPrice);
        dest.writeString(patientPrice);
        dest.writeString(refundLimit);
        dest.writeString(surcharge);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Price> CREATOR = new Creator<Price>() {
        @Override
        public Price createFromParcel(Parcel source) {
            return new Price(source);
        }

        @Override
        public Price[] newArray(int size) {
            return new Price[size];
        }
    };
}
