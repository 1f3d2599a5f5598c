/*
 * Mutable holder for one news article. It has a plain getter and setter per field and no checks,
 * so any field stays null until it is set.
 */
package com.evverel.voetbalapp.lib.model;

import java.util.Date;

public class NewsItem {
    private String mTitle;
    private String mDescription;
    private String mFullText;
    /**
     * Address of the original article. The database keeps one item per link.
     */
    private String mLink;
    private String mSource;
    private String mImageUrl;
    /**
     * A java.util.Date, which is mutable. getPublished returns this very object, so a caller that
     * changes it changes this item.
     */
    private Date mPublished;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getFullText() {
        return mFullText;
    }

    public void setFullText(String fullText) {
        mFullText = fullText;
    }

    public String getLink() {
        return mLink;
    }

    public void setLink(String link) {
        mLink = link;
    }

    public String getSource() {
        return mSource;
    }

    public void setSource(String source) {
        mSource = source;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public Date getPublished() {
        return mPublished;
    }

    /**
     * Stores the reference it is given. A caller that changes that Date later changes this item
     * too.
     */
    public void setPublished(Date published) {
        mPublished = published;
    }
}
