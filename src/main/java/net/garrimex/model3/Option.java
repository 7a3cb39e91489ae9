package net.garrimex.model3;

import android.os.Parcel;
import android.os.Parcelable;

public class Option implements Parcelable{
    private String title;
    private String id;

    public void setHasSubSections(boolean hasSubSections) {
        this.hasSubSections = hasSubSections;
    }

    private boolean hasSubSections;

    public String getTitle() {
        return title;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    public boolean hasSubSections() {
        return hasSubSections;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order id, title, hasSubSections must match the read order in Option(Parcel).
        // Swapping one side mixes up the two strings.
        dest.writeString(this.id);
        dest.writeString(this.title);
        // hasSubSections is sent as one byte, 1 or 0. Any nonzero byte reads back as true.
        dest.writeByte((byte) (this.hasSubSections ? 1 : 0));
    }

    public Option() {
    }

    protected Option(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.hasSubSections = in.readByte() != 0;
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
