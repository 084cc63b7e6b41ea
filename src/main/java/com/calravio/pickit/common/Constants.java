package com.calravio.pickit.common;

public class Constants {
    /**
     * A print's pixels. The width is 0.665 of the height, the ratio of the phone case preview box.
     */
    public static final int PRINT_WIDTH = 1064;
    public static final int PRINT_HEIGHT = 1600;

    public static final int SHARPEN_KERNEL = 1;
    /**
     * The sharpening Utils.preparePrint applies: SHARPEN_KERNEL, or 0 for none.
     */
    public static int sharpenMethod = SHARPEN_KERNEL;
}
