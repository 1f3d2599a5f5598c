/*
 * Models a card as a match event. The raw type text is stored as given and is turned into a
 * CardType only when the icon is requested. The player name serves as the event's display text,
 * and each card type maps to its own drawable.
 */
package com.evverel.voetbalapp.lib.model;

import com.evverel.voetbalapp.lib.R;

public class Card extends MatchEvent {
    public static enum CardType {
        YELLOW("Yellow"),
        YELLOW_RED("Yellow/Red"),
        RED("Red");

        private String mText;
        private CardType(String text) {
            mText = text;
        }
        public String getText() {
            return mText;
        }
        
        /**
         * Compares case-insensitively against each constant's text, so "yellow/red" yields
         * YELLOW_RED; null or any unlisted text throws IllegalArgumentException instead of
         * returning null.
         */
        public static CardType fromString(String text) {
            if (text != null) {
                for (CardType ct  : CardType.values()) {
                    if (text.equalsIgnoreCase(ct.getText())) {
                        return ct;
                    }
                }
            }
            throw new IllegalArgumentException("No constant with text " + text + " found");
        }
    }

    protected String mType;
    protected String mPlayer;

    public Card() {
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getPlayer() {
        return mPlayer;
    }

    public void setPlayer(String player) {
        mPlayer = player;
    }

    @Override
    public String getText() {
        return getPlayer();
    }

    @Override
    public int getIconResource() {
        int iconResource = 0;
        // An unset or unrecognised mType makes fromString throw here, so the icon is never left at
        // the initial 0 for such input.
        CardType cardType = CardType.fromString(getType());
        switch (cardType) {
            case YELLOW:
                iconResource = R.drawable.ic_yellow_card;
                break;
            case YELLOW_RED:
                iconResource = R.drawable.ic_yellow_red_card;
                break;
            case RED:
                iconResource = R.drawable.ic_red_card;
                break;
        }
        return iconResource;
    }
}
