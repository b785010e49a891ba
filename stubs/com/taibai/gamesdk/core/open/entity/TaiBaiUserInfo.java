// Stand-in for the channel SDK's signed-in user.
package com.taibai.gamesdk.core.open.entity;

public class TaiBaiUserInfo {
    private final String userId;
    private final String userName;
    private final String token;

    public TaiBaiUserInfo(String userId, String userName, String token) {
        this.userId = userId;
        this.userName = userName;
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "TaiBaiUserInfo{userId=" + userId + ", userName=" + userName + ", token=" + token + "}";
    }
}
