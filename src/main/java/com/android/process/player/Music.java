/*
 * A song record that crosses process boundaries as a Parcelable and can be copied with clone().
 * Its eight string fields are written and read in one fixed order. Identity is the id alone, so
 * equals and hashCode ignore title, url and the rest, and two songs with null ids count as equal.
 */
package com.android.process.player;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One song. It crosses the binder to PlayService, so two copies of a song are equal when their ids
 * are.
 */
public class Music implements Parcelable, Cloneable {

    public String id;
    public String title;
    public String artist;
    public String album;
    public String url;
    public String originUrl;
    public String cover;
    public String lrc;

    public Music() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding or reordering a
     * field must change both methods, or every later field lands in the wrong slot.
     */
    protected Music(Parcel in) {
        id = in.readString();
        title = in.readString();
        artist = in.readString();
        album = in.readString();
        url = in.readString();
        originUrl = in.readString();
        cover = in.readString();
        lrc = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(url);
        dest.writeString(originUrl);
        dest.writeString(cover);
        dest.writeString(lrc);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Music> CREATOR = new Creator<Music>() {
        @Override
        public Music createFromParcel(Parcel in) {
            return new Music(in);
        }

        @Override
        public Music[] newArray(int size) {
            return new Music[size];
        }
    };

    @Override
    public Music clone() {
        try {
            return (Music) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Music)) return false;
        return id != null ? id.equals(((Music) o).id) : ((Music) o).id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
