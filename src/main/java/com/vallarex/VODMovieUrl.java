/*
 * Records one playable URL of a movie, with its index, the movie's ids and two playback progress
 * counters. It is Parcelable so Android components can pass it between them. The Parcel
 * constructor must read exactly what writeToParcel writes, in the same order, or every later field
 * is misread.
 */
package com.vallarex;

import android.os.Parcel;
import android.os.Parcelable;

public class VODMovieUrl implements Parcelable {
    public Long id;                        // 本地结点id
    public String url;
    public int urlIndex;
    public int mid;                        // 影片id
    public int kid;                          // 为最终分类
    public int pid;                         // 影片所在页
    public int playProgress;                    // 本次播放到了几秒
    public int playTotalProgress;        // 本片总共几秒

    public VODMovieUrl(Long id, String url, int urlIndex, int mid, int kid,
            int pid, int playProgress, int playTotalProgress) {
        this.id = id;
        this.url = url;
        this.urlIndex = urlIndex;
        this.mid = mid;
        this.kid = kid;
        this.pid = pid;
        this.playProgress = playProgress;
        this.playTotalProgress = playTotalProgress;
    }

    public VODMovieUrl() {
    }

    /**
     * Reads the optional id, then url, then six ints in the order urlIndex, mid, kid, pid,
     * playProgress, playTotalProgress, matching writeToParcel.
     */
    public VODMovieUrl(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        url = in.readString();
        urlIndex = in.readInt();
        mid = in.readInt();
        kid = in.readInt();
        pid = in.readInt();
        playProgress = in.readInt();
        playTotalProgress = in.readInt();
    }

    /**
     * Android locates this factory by the field name CREATOR; newArray only allocates slots set to
     * null.
     */
    public static final Creator<VODMovieUrl> CREATOR = new Creator<VODMovieUrl>() {
        @Override
        public VODMovieUrl createFromParcel(Parcel in) {
            return new VODMovieUrl(in);
        }

        @Override
        public VODMovieUrl[] newArray(int size) {
            return new VODMovieUrl[size];
        }
    };

    public Long getId() {
        return this.id;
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
    public int getPlayProgress() {
        return this.playProgress;
    }
    public int getPlayTotalProgress() {
        return this.playTotalProgress;
    }
    public String getUrl() {
        return this.url;
    }
    public int getUrlIndex() {
        return this.urlIndex;
    }
    public void setId(Long id) {
        this.id = id;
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
    public void setPlayProgress(int playProgress) {
        this.playProgress = playProgress;
    }
    public void setPlayTotalProgress(int playTotalProgress) {
        this.playTotalProgress = playTotalProgress;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public void setUrlIndex(int urlIndex) {
        this.urlIndex = urlIndex;
    }
    /**
     * id is left out. With urlIndex 0, url u, mid 42, kid 3, pid 1, playProgress 30 and
     * playTotalProgress 5400 it gives [VODMovieUrl: urlIndex=0 url=u, mid=42, kid=3, pid=1,
     * playProgress=30, playTotalProgress=5400].
     */
    @Override
    public String toString() {
        return String.format("[VODMovieUrl: urlIndex=%d url=%s, mid=%d, kid=%d, pid=%d, playProgress=%d, playTotalProgress=%d]", urlIndex, url, mid, kid, pid, playProgress, playTotalProgress);
    }

    /**
     * Zero tells Android the written data holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag byte lets a null id survive the round trip: 0 alone for null, 1 followed by the
        // long otherwise.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        // url is written before the ints; writeString accepts null, and the reader gets null back.
        dest.writeString(url);
        dest.writeInt(urlIndex);
        dest.writeInt(mid);
        dest.writeInt(kid);
        dest.writeInt(pid);
        dest.writeInt(playProgress);
        dest.writeInt(playTotalProgress);
    }
}
