/*
 * Carries one category record: two int ids, paging counters for the interface and the cache, a
 * movie total, a sort key and a name. It is Parcelable so Android components can pass it between
 * them. The Parcel constructor reads fields back in the same order writeToParcel writes them. That
 * order differs from both the field declarations and the full constructor's parameter list. Each
 * getter and setter touches only the single field it names.
 */
package com.vallarex;

import android.os.Parcel;
import android.os.Parcelable;

public class VODKind implements Parcelable { //视频分类数据
    public Long id;                // 本地结点id
    public int pid;                 // 父级分类
    public int kid;                 // 该分类id
    public int uiPageTotalNum;
    public int cachePageTotalNum;
    public int uiPageIndex;
    public int cachePageIndex;
    public int totalMovieNum;
    public int cachePageMod;
    public int sort;
    public String name;

    /**
     * Parameters follow the declaration order, with name last, which is not the Parcel order, so
     * callers must match arguments by position here.
     */
    public VODKind(Long id, int pid, int kid, int uiPageTotalNum,
            int cachePageTotalNum, int uiPageIndex, int cachePageIndex,
            int totalMovieNum, int cachePageMod, int sort, String name) {
        this.id = id;
        this.pid = pid;
        this.kid = kid;
        this.uiPageTotalNum = uiPageTotalNum;
        this.cachePageTotalNum = cachePageTotalNum;
        this.uiPageIndex = uiPageIndex;
        this.cachePageIndex = cachePageIndex;
        this.totalMovieNum = totalMovieNum;
        this.cachePageMod = cachePageMod;
        this.sort = sort;
        this.name = name;
    }

    public VODKind() {
    }

    /**
     * Mirrors writeToParcel: optional id, pid, kid, then name, then the four page counters (ui
     * index, cache index, ui total, cache total), then totalMovieNum, cachePageMod and sort.
     * Moving any read without the matching write shifts every later field.
     */
    public VODKind(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        pid = in.readInt();
        kid = in.readInt();
        name = in.readString();
        uiPageIndex = in.readInt();
        cachePageIndex = in.readInt();
        uiPageTotalNum = in.readInt();
        cachePageTotalNum = in.readInt();
        totalMovieNum = in.readInt();
        cachePageMod = in.readInt();
        sort = in.readInt();
    }

    /**
     * Android locates this factory through the public static field named CREATOR; newArray only
     * allocates, leaving every slot null.
     */
    public static final Creator<VODKind> CREATOR = new Creator<VODKind>() {
        @Override
        public VODKind createFromParcel(Parcel in) {
            return new VODKind(in);
        }

        @Override
        public VODKind[] newArray(int size) {
            return new VODKind[size];
        }
    };

    public int getCachePageIndex() {
        return this.cachePageIndex;
    }
    public int getCachePageMod() {
        return this.cachePageMod;
    }
    public int getCachePageTotalNum() {
        return this.cachePageTotalNum;
    }
    public Long getId() {
        return this.id;
    }
    public int getKid() {
        return this.kid;
    }
    public String getName() {
        return this.name;
    }
    public int getPid() {
        return this.pid;
    }
    public int getSort() {
        return this.sort;
    }
    public int getTotalMovieNum() {
        return this.totalMovieNum;
    }
    public int getUiPageIndex() {
        return this.uiPageIndex;
    }
    public int getUiPageTotalNum() {
        return this.uiPageTotalNum;
    }
    public void setCachePageIndex(int cachePageIndex) {
        this.cachePageIndex = cachePageIndex;
    }
    public void setCachePageMod(int cachePageMod) {
        this.cachePageMod = cachePageMod;
    }
    public void setCachePageTotalNum(int cachePageTotalNum) {
        this.cachePageTotalNum = cachePageTotalNum;
    }
    public void setId(Long id) { this.id = id; }
    public void setKid(int kid) {
        this.kid = kid;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setPid(int pid) {
        this.pid = pid;
    }
    public void setSort(int sort) {
        this.sort = sort;
    }
    public void setTotalMovieNum(int totalMovieNum) {
        this.totalMovieNum = totalMovieNum;
    }
    public void setUiPageIndex(int uiPageIndex) {
        this.uiPageIndex = uiPageIndex;
    }
    public void setUiPageTotalNum(int uiPageTotalNum) {
        this.uiPageTotalNum = uiPageTotalNum;
    }

    /**
     * id and the four page counters are left out; pid 0, kid 3, name Films, totalMovieNum 120 and
     * sort 1 yield [VODKind-> pid:0 kid:3 name:Films totalMovieNum:120 sort:1].
     */
    @Override
    public String toString() {
        return String.format("[VODKind-> pid:%d kid:%d name:%s totalMovieNum:%d sort:%d]", pid, kid, name, totalMovieNum, sort);
    }

    /**
     * Zero reports that the Parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A flag byte precedes id because a null Long has no long value: byte 0 alone for null,
        // byte 1 then the long otherwise.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeInt(pid);
        dest.writeInt(kid);
        dest.writeString(name);
        dest.writeInt(uiPageIndex);
        dest.writeInt(cachePageIndex);
        dest.writeInt(uiPageTotalNum);
        dest.writeInt(cachePageTotalNum);
        dest.writeInt(totalMovieNum);
        dest.writeInt(cachePageMod);
        dest.writeInt(sort);
    }
}
