package com.zalvovan.core;

/**
 * The SDK's settings, loaded from res/xml/nmconfiguration.xml when the game's activity starts.
 */
public class ConfigurationImpl {
    private static final ConfigurationImpl instance = new ConfigurationImpl();

    private String gameCode;

    public static ConfigurationImpl getInstance() {
        return instance;
    }

    public String getGameCode() {
        return gameCode;
    }

    public void setGameCode(String gameCode) {
        this.gameCode = gameCode;
    }
}
