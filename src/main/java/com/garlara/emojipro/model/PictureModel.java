/*
 * Holds one category's picture list, nested as data.data; each entry is only an image URL string.
 */
package com.garlara.emojipro.model;

import com.garlara.baselib.model.ApiResponse;

import java.util.List;

/**
 * Answer of api/v1/pictures for one category.
 */
public class PictureModel extends ApiResponse {

    public DataBean data;

    public static class DataBean {
        public List<PictureData> data;
    }

    public static class PictureData {
        public String img_url;
    }
}
