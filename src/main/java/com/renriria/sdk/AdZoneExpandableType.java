package com.renriria.sdk;

/**
 * Enum of types/sizes supported by expandable ad zones
 */
public enum AdZoneExpandableType {

    /**
     * Each size is width by height, e.g. BANNER is 320 by 50, which toString renders as "320x50".
     */
    BANNER(320, 50),

    MRECT(300, 250),

    LEADERBOARD(728, 90),

    SKYSCRAPER(160, 600);

    private final int width;
    private final int height;
    /**
     * values() returns a new array on each call, so it is cached once.
     */
    private static final AdZoneExpandableType[] allTypes = AdZoneExpandableType.values();

    private AdZoneExpandableType(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Getter method to return the expandable size matching given width and height
     *
     * @param width Given width
     * @param height Given height
     *
     * @return valid {@link AdZoneExpandableType} or null if width, height do not match any supported ad sizes
     */
    public static AdZoneExpandableType expandableFromSize(int width, int height) {
        // BANNER needs an exact match. The others accept any height up to their own at their
        // width, e.g. 728x60 gives LEADERBOARD, while 320x40 and 300x300 give null.
        if (width == BANNER.getWidth() && height == BANNER.getHeight()) {
            return BANNER;
        }

        if (width == LEADERBOARD.getWidth() && height <= LEADERBOARD.getHeight()) {
            return LEADERBOARD;
        }

        if (width == MRECT.getWidth() && height <= MRECT.getHeight()) {
            return MRECT;
        }

        if (width == SKYSCRAPER.getWidth() && height <= SKYSCRAPER.getHeight()) {
            return SKYSCRAPER;
        }

        return null;
    }

    /**
     * Getter method to return a {@link AdZoneExpandableType} for the given index
     *
     * @param i Given index
     *
     * @return {@link AdZoneExpandableType} or null if the index is too large
     */
    public static AdZoneExpandableType expandableTypeFromInt(int i) {
        // Indexes follow declaration order (0 BANNER, 1 MRECT, 2 LEADERBOARD, 3 SKYSCRAPER).
        // AdZoneView maps the XML expandableType integer through this, so reordering the constants
        // changes which size a layout gets.
        if ( i >= allTypes.length) {
            return null;
        }

        switch (allTypes[i]) {

            case BANNER:
                return BANNER;

            case MRECT:
                return MRECT;

            case LEADERBOARD:
                return LEADERBOARD;

            case SKYSCRAPER:
                return SKYSCRAPER;

            default:
                return null;
        }
    }

    /**
     * Getter method to return height of current size
     *
     * @return current height
     */
    public int getHeight() {
        return this.height;
    }

    /**
     * Getter method to return width of current size
     *
     * @return current width
     */
    public int getWidth() {
        return this.width;
    }

    /**
     * Getter method to return size as formatted string
     *
     * @return formatted size string
     */
    @Override
    public String toString() {
        return Integer.toString(this.width) + "x" + Integer.toString(this.height);
    }
}
