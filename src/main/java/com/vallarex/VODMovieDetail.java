/*
 * Holds the descriptive text for one movie: credits, a description, an image address, a play-URL
 * count and a list of playlist page titles. Unlike the other records it is not Parcelable, so it
 * has no Parcel layout to keep in step. It offers only field access and a readable toString.
 */
package com.vallarex;

import java.util.ArrayList;

public class VODMovieDetail {      //视频详细数据
    public Long id;                         // 本地结点id
    public String title;
    public String area;
    public String language;
    public String year;
    public String duration;
    public String director;
    public String actor;
    public String content;
    public String imgUrl;
    /**
     * Kept as a separate count; nothing in this class ties it to the size of pageTitles or to any
     * URL list.
     */
    public int playUrlNum;

    public ArrayList<String> pageTitles;    //该视频播放列表分页标题 {"播放列表1", "播放列表2"}
    /**
     * Stores pageTitles by reference, so later changes the caller makes to that list show through
     * getPageTitles, and the reverse.
     */
    public VODMovieDetail(Long id, String title, String area, String language, String year, String duration, String director, String actor, String content, String imgUrl, int playUrlNum, ArrayList<String> pageTitles) {
        this.id = id;
        this.title = title;
        this.area = area;
        this.language = language;
        this.year = year;
        this.duration = duration;
        this.director = director;
        this.actor = actor;
        this.content = content;
        this.imgUrl = imgUrl;
        this.playUrlNum = playUrlNum;
        this.pageTitles = pageTitles;
    }

    public VODMovieDetail() {
    }
    public String getActor() {
        return this.actor;
    }
    public String getArea() {
        return this.area;
    }
    public String getContent() {
        return this.content;
    }
    public String getDirector() {
        return this.director;
    }
    public String getDuration() {
        return this.duration;
    }
    public Long getId() {
        return this.id;
    }
    public String getImgUrl() {
        return this.imgUrl;
    }
    public String getLanguage() {
        return this.language;
    }
    /**
     * Returns the stored list itself, not a copy. It is null when the no-argument constructor was
     * used and no setter was called.
     */
    public ArrayList<String> getPageTitles() {
        return this.pageTitles;
    }
    public int getPlayUrlNum() {
        return this.playUrlNum;
    }
    public String getTitle() {
        return this.title;
    }
    public String getYear() {
        return this.year;
    }
    public void setActor(String actor) {
        this.actor = actor;
    }
    public void setArea(String area) {
        this.area = area;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public void setDirector(String director) {
        this.director = director;
    }
    public void setDuration(String duration) {
        this.duration = duration;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
    public void setLanguage(String language) {
        this.language = language;
    }
    /**
     * Replaces the reference and leaves the previous list untouched.
     */
    public void setPageTitles(ArrayList<String> pageTitles) {
        this.pageTitles = pageTitles;
    }
    public void setPlayUrlNum(int playUrlNum) {
        this.playUrlNum = playUrlNum;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public void setYear(String year) {
        this.year = year;
    }
    /**
     * id and pageTitles are left out. Null string fields print as null, and content appears in
     * full, so a long description makes long output.
     */
    @Override
    public String toString() {
        return String.format("[VODMovieDetail: " +
                "title=%s " +
                "area=%s " +
                "language=%s " +
                "year=%s " +
                "duration=%s " +
                "director=%s " +
                "actor=%s " +
                "content=%s " +
                "imgUrl=%s " +
                "playUrlNum=%d]",
                title, area, language, year, duration, director, actor, content, imgUrl, playUrlNum);
    }
}
