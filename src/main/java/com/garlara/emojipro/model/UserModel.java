/*
 * Holds the login result nested under data: the user's name and the token the server returned.
 */
package com.garlara.emojipro.model;

import com.garlara.baselib.model.ApiResponse;

/**
 * Answer of api/v1/auth/onkeyLogin.
 */
public class UserModel extends ApiResponse {

    public DataBean data;

    public static class DataBean {
        public String username;
        public String token;
    }
}
