/*
 * Lists the ways a grid shape can be unlocked, pairing each with a numeric id (toInt) and a short
 * text key (getTextId).
 */
package hu.alnonor.common.listpage;

public enum UnlockType {
    BASIC(0, "basic"), BUYABLE(1, "buy"), VIDEO_AD(2, "video"),
    INSTAGRAM(3, "follow"), RATE(4, "rate"), FACEBOOK(5, "facebook");
    private int id;
    private String textId;

    UnlockType(int id, String textId) {
        this.id = id;
        this.textId = textId;
    }

    public int toInt() {
        return id;
    }

    public String getTextId() {
        return textId;
    }
}
