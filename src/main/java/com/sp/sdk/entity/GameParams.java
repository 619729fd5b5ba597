/*
 * Mutable holder for the common request values. ParamsGenerate turns it into JSON with Gson, so
 * each field name becomes a request key, and renaming a field changes what is sent. Only a few
 * fields have getters; the rest are write-only here and reach the server only through that
 * serialisation.
 */
package com.sp.sdk.entity;

/**
 * 游戏公共参数, type 1 的请求都会带上
 */
public class GameParams {
    private String gameId;
    private String game;
    private String referer;
    private String union;
    private String developerServer;
    private String ad_param;
    /**
     * int fields are 0 when unset and are still serialised, unlike unset strings, which Gson
     * leaves out by default.
     */
    private int platform;
    private String game_alias;
    /**
     * _server and server are separate fields and become separate keys; MasterAPI's _server is what
     * the example prints after setGameData.
     */
    private String _server;
    private String server;
    private String device_imei;
    private int screenOrientation;

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGame() {
        return game;
    }

    public void setGame(String game) {
        this.game = game;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public void setUnion(String union) {
        this.union = union;
    }

    public void setDeveloperServer(String developerServer) {
        this.developerServer = developerServer;
    }

    public void setAd_param(String ad_param) {
        this.ad_param = ad_param;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setGame_alias(String game_alias) {
        this.game_alias = game_alias;
    }

    public String get_server() {
        return _server;
    }

    public void set_server(String _server) {
        this._server = _server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setDevice_imei(String device_imei) {
        this.device_imei = device_imei;
    }

    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    @Override
    public String toString() {
        // Lists only some fields; union, developerServer, ad_param, platform and server are left
        // out.
        return "GameParams{gameId=" + gameId + ", game=" + game + ", referer=" + referer
                + ", game_alias=" + game_alias + ", _server=" + _server + ", device_imei=" + device_imei
                + ", screenOrientation=" + screenOrientation + "}";
    }
}
