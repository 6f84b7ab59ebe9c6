/*
 * Only the game name can be read back; id and type are set but have no getter.
 */
package com.ralmenix.device_manager.androidapp.profile;

/**
 * A row of tGameLib (id, GameName, type).
 */
public class LabeledCounter {
    private int id;
    private String gameName;
    private int type;

    public void setId(int id) {
        this.id = id;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public void setType(int type) {
        this.type = type;
    }
}
