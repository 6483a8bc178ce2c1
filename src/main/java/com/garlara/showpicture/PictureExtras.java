/*
 * Intent extra keys shared between a caller and SimpleShowPictureActivity, whose readIntent reads
 * the image list, item width and height, origin coordinates, starting page and animation flag
 * under these names.
 */
package com.garlara.showpicture;

public class PictureExtras {
    public static final String EXTRA_IMG_DATA = "imgdata";
    public static final String EXTRA_ITEM_WIDTH = "item_width";
    public static final String EXTRA_ITEM_HEIGHT = "item_height";
    public static final String EXTRA_POS_X = "posx";
    public static final String EXTRA_POS_Y = "posy";
    public static final String EXTRA_IS_GRID = "isgrid";
    public static final String EXTRA_COLUMN_NUM = "column_num";
    public static final String EXTRA_HORIZONTAL_SPACE = "horizontal_space";
    public static final String EXTRA_VERTICAL_SPACE = "vertical_space";
    public static final String EXTRA_CUR_POS = "cur_pos";
    public static final String EXTRA_ANIMATION = "animation";
}
