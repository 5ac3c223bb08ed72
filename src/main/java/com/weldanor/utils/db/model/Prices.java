/*
 * An ArrayList of Price that can travel in a Parcel: it writes itself as a typed list and is
 * rebuilt from one through Price.CREATOR.
 */
package com.weldanor.utils.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The reimbursement levels of one drug.
 */
public class Prices extends ArrayList<Price> implements Parcelable {

    /**
     * Copies the given prices, so the new list does not follow later changes to the source.
     */
    public Prices(Collection<? extends Price> prices) {
        super(prices);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes each Price via its writeToParcel, and createTypedArrayList reads
        // them back in the same order.
        dest.writeTypedList(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Prices> CREATOR = new Creator<Prices>() {
        @Override
        public Prices createFromParcel(Parcel source) {
            return new Prices(source.createTypedArrayList(Price.CREATOR));
        }

        @Override
        public Prices[] newArray(int size) {
            return new Prices[size];
        }
    };
}
