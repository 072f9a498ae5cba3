/*
 * Holds one language entry. Its id, name, url, domain and prefix are fixed at construction, while
 * its list of stations can be replaced later through setRadios.
 */
package com.quabenia.radio.models;

import java.util.List;

public class LangModel {
    private String id;
    private String name;
    private String url;
    private String domain;
    private String prefix;
    /**
     * Stored by reference, so later changes to the caller's list show through getRadios.
     */
    private List<RadioModel> radios;

    public LangModel(String id, String name, String url, String domain, String prefix, List<RadioModel> radios) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.domain = domain;
        this.prefix = prefix;
        this.radios = radios;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public List<RadioModel> getRadios() {
        return radios;
    }

    public void setRadios(List<RadioModel> radios) {
        this.radios = radios;
    }
}
