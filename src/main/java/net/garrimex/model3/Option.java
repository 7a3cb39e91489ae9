package net.garrimex.model3;

import android.os.Parcel;
import android.os.Parcelable;

public class Option implements Parcelable{
    private String value;
    private String label;

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    private boolean selected;

    public String getValue() {
        return value;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setValue(String value) {
        this.value = value;
    }
    public boolean isSelected() {
        return selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order label, value, selected must match the read order in Option(Parcel).
        // Swapping one side mixes up the two strings.
        dest.writeString(this.label);
        dest.writeString(this.value);
        // selected is sent as one byte, 1 or 0. Any nonzero byte reads back as true.
        dest.writeByte((byte) (this.selected ? 1 : 0));
    }

    public Option() {
    }

    protected Option(Parcel in) {
        this.label = in.readString();
        this.value = in.readString();
        this.selected = in.readByte() != 0;
    }

    public static final Creator<Option> CREATOR = new Creator<Option>() {
        @Override
        public Option createFromParcel(Parcel source) {
            return new Option(source);
        }

        @Override
        public Option[] newArray(int size) {
            return new Option[size];
        }
    };
}
