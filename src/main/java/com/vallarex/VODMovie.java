/*
 * Holds one movie entry: its ids, a playback position, a title, an image string, and favourite and
 * recent-play flags. It is Parcelable so Android components can pass it around. writeToParcel and
 * the Parcel constructor share one fixed field order, so a change to either must also be made in
 * the other.
 */
package com.vallarex;

import android.os.Parcel;
import android.os.Parcelable;

public class VODMovie implements Parcelable {
    public Long id;                //本地结点id
    public int mid;                // 影片id
    public int kid;                  // 为最终分类
    public int pid;                 // 影片所在页
    public int playPos;
    public String title;
    public String img;
    public boolean isFav;          //是否收藏
    public boolean isHistory;      //是否为最近播放

    public VODMovie(Long id, int mid, int kid, int pid, int playPos, String title,
            String img, boolean isFav, boolean isHistory) {
        this.id = id;
        this.mid = mid;
        this.kid = kid;
        this.pid = pid;
        this.playPos = playPos;
        this.title = title;
        this.img = img;
        this.isFav = isFav;
        this.isHistory = isHistory;
    }

    public VODMovie() {
    }

    /**
     * Reads in writeToParcel's order: the flag byte and optional id, four ints (mid, kid, pid,
     * playPos), two strings, then the two flags. Any nonzero flag byte counts as true, so only 0
     * gives false.
     */
    public VODMovie(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        mid = in.readInt();
        kid = in.readInt();
        pid = in.readInt();
        playPos = in.readInt();
        title = in.readString();
        img = in.readString();
        isFav = in.readByte() != 0;
        isHistory = in.readByte() != 0;
    }

    /**
     * Android finds this factory by the field name CREATOR; newArray returns an array of nulls for
     * the framework to fill.
     */
    public static final Creator<VODMovie> CREATOR = new Creator<VODMovie>() {
        @Override
        public VODMovie createFromParcel(Parcel in) {
            return new VODMovie(in);
        }

        @Override
        public VODMovie[] newArray(int size) {
            return new VODMovie[size];
        }
    };

    public Long getId() {
        return this.id;
    }
    public String getImg() {
        return this.img;
    }
    public boolean getIsFav() {
        return this.isFav;
    }
    public boolean getIsHistory() {
        return this.isHistory;
    }
    public int getKid() {
        return this.kid;
    }
    public int getMid() {
        return this.mid;
    }
    public int getPid() {
        return this.pid;
    }
    public int getPlayPos() {
        return this.playPos;
    }
    public String getTitle() {
        return this.title;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public void setImg(String img) {
        this.img = img;
    }
    public void setIsFav(boolean isFav) {
        this.isFav = isFav;
    }
    public void setIsHistory(boolean isHistory) {
        this.isHistory = isHistory;
    }
    public void setKid(int kid) {
        this.kid = kid;
    }
    public void setMid(int mid) {
        this.mid = mid;
    }
    public void setPid(int pid) {
        this.pid = pid;
    }
    public void setPlayPos(int playPos) {
        this.playPos = playPos;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * mid appears under the label movieId and id is omitted. With mid 42, title A, img b.jpg, kid
     * 3, pid 1, playPos 90, isFav true and isHistory false it prints [VODMovie-> movieId:42
     * title:A img:b.jpg kid:3, pid:1, playPos:90, isFav:true, isHistory:false].
     */
    @Override
    public String toString() {
        return String.format("[VODMovie-> " +
                    "movieId:%d " +
                    "title:%s " +
                    "img:%s " +
                    "kid:%d, pid:%d, playPos:%d, " +
                    "isFav:%b, " +
                    "isHistory:%b]", mid, title, img, kid, pid, playPos, isFav, isHistory);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null id writes only byte 0; otherwise byte 1 is followed by the long, which lets the
        // reader restore null.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeInt(mid);
        dest.writeInt(kid);
        dest.writeInt(pid);
        dest.writeInt(playPos);
        dest.writeString(title);
        dest.writeString(img);
        // Each flag is stored as one byte, 1 or 0, which the != 0 test on read turns back into the
        // same boolean.
        dest.writeByte((byte) (isFav ? 1 : 0));
        dest.writeByte((byte) (isHistory ? 1 : 0));
    }
}
