/*
 * Carries two strings through an Android Parcel so they can be passed in an Intent or Bundle.
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package net.garrimex.faq.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 自定义 Parcelable 类
 */
public class ParcelableStringPair implements Parcelable {
    private String firstValue;
    private String secondValue;

    public ParcelableStringPair() {
    }

    public String getFirstValue() {
        return firstValue;
    }

    public String getSecondValue() {
        return secondValue;
    }

    public void setFirstValue(String firstValue) {
        this.firstValue = firstValue;
    }

    public void setSecondValue(String secondValue) {
        this.secondValue = secondValue;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written first and second. The Parcel constructor reads them back in this same order, so
        // reordering only one side would swap the values.
        dest.writeString(firstValue);
        dest.writeString(secondValue);
    }

    /**
     * Android looks up this static CREATOR field to rebuild single instances and arrays when
     * unparcelling.
     */
    public static final Creator<ParcelableStringPair> CREATOR = new Creator<ParcelableStringPair>() {
        @Override
        public ParcelableStringPair createFromParcel(Parcel source) {
            return new ParcelableStringPair(source);
        }

        @Override
        public ParcelableStringPair[] newArray(int size) {
            return new ParcelableStringPair[size];
        }
    };

    protected ParcelableStringPair(Parcel in) {
        firstValue = in.readString();
        secondValue = in.readString();
    }
}
