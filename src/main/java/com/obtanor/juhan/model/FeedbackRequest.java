/*
 * Collects a detail text with a list of type strings and a list of image strings. No field carries
 * a JSON annotation, so the field names themselves are the keys.
 */
package com.obtanor.juhan.model;

import java.io.Serializable;
import java.util.List;

public class FeedbackRequest implements Serializable {

    private List<String> images;

    private List<String> types;

    private String detail;

    public String getDetail() {
        return detail;
    }

    public List<String> getImages() {
        return images;
    }

    public List<String> getTypes() {
        return types;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public void setTypes(List<String> types) {
        this.types = types;
    }

    public FeedbackRequest() {
    }

    /**
     * Sets only types and detail; images stays null until setImages is called.
     */
    public FeedbackRequest(List<String> types, String detail) {
        this.types = types;
        this.detail = detail;
    }

}
