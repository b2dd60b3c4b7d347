// Stand-in for the car display SDK's ConstantEx: the card and button style values.
package com.huawei.hicarsdk.constant;

/**
 * Styles that the card builders store into a card as int values.
 */
public final class ConstantEx {
    private ConstantEx() {
    }

    /**
     * How a card's background image is laid out.
     */
    public enum BackgroundStyle {
        IMMERSIVE(0);

        private final int mValue;

        BackgroundStyle(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * How a card's info image is drawn: as a picture or as an icon.
     */
    public enum InfoImageStyle {
        IMAGE(0),
        ICON(1);

        private final int mValue;

        InfoImageStyle(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * How a card's button is drawn.
     */
    public enum ButtonStyle {
        CHIPS(0);

        private final int mValue;

        ButtonStyle(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }
}
