// Stand-in for the UC game SDK (a sign-in and billing service no registry serves), written from its callers.
package cn.uc.gamesdk.open;

/**
 * The game's settings, given to initSdk as "gameParams".
 */
public class GameParamInfo {
    private int gameId;
    private boolean enablePayHistory;
    private boolean enableUserChange;
    private UCOrientation orientation;

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public void setEnablePayHistory(boolean enablePayHistory) {
        this.enablePayHistory = enablePayHistory;
    }

    public void setEnableUserChange(boolean enableUserChange) {
        this.enableUserChange = enableUserChange;
    }

    public void setOrientation(UCOrientation orientation) {
        this.orientation = orientation;
    }

    public int getGameId() {
        return gameId;
    }

    @Override
    public String toString() {
        return "gameId=" + gameId + " payHistory=" + enablePayHistory + " userChange=" + enableUserChange
                + " orientation=" + orientation;
    }
}
