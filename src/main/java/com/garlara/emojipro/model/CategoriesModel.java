/*
 * Holds the category list, which arrives nested one level down as data.data; each entry carries an
 * id string and a display name.
 */
package com.garlara.emojipro.model;

import com.garlara.baselib.model.ApiResponse;

import java.util.List;

/**
 * Answer of api/v1/categories.
 */
public class CategoriesModel extends ApiResponse {

    public DataBean data;

    public static class DataBean {
        public List<CategoriesData> data;
    }

    public static class CategoriesData {
        public String id;
        public String category_name;
    }
}
