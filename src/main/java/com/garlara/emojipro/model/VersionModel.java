/*
 * Holds the update-check result under data: two int flags, the offered version string, its
 * download URL, its change log and its size.
 */
package com.garlara.emojipro.model;

import com.garlara.baselib.model.ApiResponse;

/**
 * Answer of api/v1/auth/version. has_latest_version and must_update are 1 for yes.
 */
public class VersionModel extends ApiResponse {

    public DataBean data;

    public static class DataBean {
        public int has_latest_version;
        public int must_update;
        public String app_version;
        public String download_url;
        public String update_log;
        /** The APK's size in bytes. */
        public long file_size;
    }
}
