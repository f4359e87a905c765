/*
 * Holds a bulletin category as an id and a name that can travel through an Android Parcel.
 * writeToParcel packs the id and then the name into one string list, and the Parcel constructor
 * reads them back by position, so the two methods must keep the same order. toString returns the
 * name, so anything that displays the object with toString shows the category name.
 */
package com.jalbevo.uspdhub.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class BulletinCategory implements Parcelable {

    public String id;
    public String name;
    @Override
    public String toString() {
        // Returns null when no name has been set, for example after the id-only constructor.
        return name;
    }

    public BulletinCategory() {

    }
    public BulletinCategory(String id){
        this.id=id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public BulletinCategory(Parcel in) {

        List<String> mList = new ArrayList<String>();
        in.readStringList(mList);
        // Index 0 is the id and index 1 is the name; a list with fewer than two strings throws
        // IndexOutOfBoundsException.
        this.id = mList.get(0);
        this.name = mList.get(1);
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        List<String> mList = new ArrayList<String>();
        mList.add(this.id);
        mList.add(this.name);
        dest.writeStringList(mList);
    }
    public static final Parcelable.Creator<BulletinCategory> CREATOR = new Parcelable.Creator<BulletinCategory>() {
        @Override
        public BulletinCategory createFromParcel(Parcel in) {
            return new BulletinCategory(in); }

        @Override
        public BulletinCategory[] newArray(int size) {
            return new BulletinCategory[size];
        }
    };
    public static Parcelable.Creator<BulletinCategory> getCreator() {
        return CREATOR;
    }
}
