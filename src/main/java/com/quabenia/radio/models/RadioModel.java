/*
 * Holds one station: a title for lists and a link to play. Domain and prefix are stored but no
 * getter returns them.
 */
package com.quabenia.radio.models;

public class RadioModel {
    private String title;
    private String link;
    private String domain;
    private String prefix;

    public RadioModel(String title, String link, String domain, String prefix) {
        this.title = title;
        this.link = link;
        this.domain = domain;
        this.prefix = prefix;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }
}
