/*
 * Maps setting styles to and from string ids, treating anything but "bezel" as prong.
 */
package com.selradex.immersivejewelry.recipe;

public enum SettingStyle {
    PRONG, BEZEL;

    /**
     * Null or unknown ids fall back to PRONG, because the literal's equals call handles null.
     */
    public static SettingStyle byId(String id) {
        return "bezel".equals(id) ? BEZEL : PRONG;
    }

    public String id() {
        return this == BEZEL ? "bezel" : "prong";
    }
}
