/*
 * Cape styles, each with its item registry id and the cloth width and length. find returns null
 * for any id that no style carries.
 */
package net.mcreator.xgene.mutation;

public enum CapeStyle {
    STORM_WHITE("storm_white_cape", 0.98F, 1.28F),
    STORM_BLACK("storm_black_cape", 0.94F, 1.26F),
    BLUE("xmen_blue_cape", 0.72F, 1.18F),
    BLACK("xmen_black_cape", 0.72F, 1.18F);

    public final String id;
    public final float width;
    public final float length;

    CapeStyle(String id, float width, float length) {
        this.id = id;
        this.width = width;
        this.length = length;
    }

    public static CapeStyle find(String id) {
        for (CapeStyle style : values()) if (style.id.equals(id)) return style;
        return null;
    }
}
