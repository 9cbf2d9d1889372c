/*
 * Builds two int tables, indexed by FILL_MODE ordinal, that give eight of its modes a case number
 * from 1 to 8, so a lookup of mode.ordinal() yields a small int to branch on. The static block
 * fills both once when the class loads, and the two tables differ only in the order the numbers
 * are handed out. Any FILL_MODE constant not set here keeps 0 in both tables.
 */
package app.media.util;

import com.yy.bi.videoeditor.utils.VeImageAutoScaleUtils;

import kotlin.Metadata;

/**
 * Ordinal lookup tables used by switches over {@link VeImageAutoScaleUtils.FILL_MODE}.
 */
@Metadata

public final class FillModeSwitchMap {
    /**
     * Sized by values().length so every ordinal is in range; numbering runs FIT_CENTER,
     * FIT_BOTTOM, FIT_TOP, then their _WHITE forms in that order, then FILL_CENTER and FILL_BLUR.
     */
    public static final int[] $SwitchMap$com$yy$bi$videoeditor$utils$VeImageAutoScaleUtils$FILL_MODE = new int[VeImageAutoScaleUtils.FILL_MODE.values().length];
    /**
     * Same modes, numbered with each fit mode followed by its _WHITE form: FIT_CENTER 1,
     * FIT_CENTER_WHITE 2, FIT_BOTTOM 3, and so on to FILL_BLUR 8.
     */
    public static final int[] $SwitchMap$com$yy$bi$videoeditor$utils$VeImageAutoScaleUtils$FILL_MODE$;

    static {
        VeImageAutoScaleUtils.FILL_MODE fitCenter = VeImageAutoScaleUtils.FILL_MODE.FIT_CENTER;
        $SwitchMap$com$yy$bi$videoeditor$utils$VeImageAutoScaleUtils$FILL_MODE[fitCenter.ordinal()] = 1;
        VeImageAutoScaleUtils.FILL_MODE fitBottom = VeImageAutoScaleUtils.FILL_MODE.FIT_BOTTOM;
        $SwitchMap$com$yy$bi$videoeditor$utils$VeImageAutoScaleUtils$FILL_MODE[fitBottom.ordinal()] = 2;
        VeImageAutoScaleUtils.FILL_MODE fitTop = VeImageAutoScaleUtils.FILL_MODE.FIT_TOP;
        $SwitchMap$com$yy$bi$videoeditor$utils$VeImageAutoScaleUtils$FILL_MODE[fitTop.ordinal()] = 3;
        VeImageAutoScaleUtils.FILL_MODE fitCenterWhite = VeImageAutoScaleUtils.FILL_MODE.FIT_CENTER_WHITE;
        $SwitchMap$com$yy$bi$videoeditor$utils$VeImageAutoScaleUtils$FILL_MODE[fitCenterWhite.ordinal()] = 4;
        VeImageAutoScaleUtils.FILL_MODE fitBottomWhite = VeImageAutoScaleUtils.FILL_MODE.FIT_BOTTOM_WHITE;
        $SwitchMap$com$yy$bi$videoeditor$utils$VeImageAutoScaleUtils$FILL_MODE[fitBottomWhite.ordinal()] = 5;
        VeImageAutoScaleUtils.FILL_MODE fitTopWhite = VeImageAutoScaleUtils.FILL_MODE.FIT_TOP_WHITE;
        $SwitchMap$com$yy$bi$videoeditor$utils$VeImageAutoScaleUtils$FILL_MODE[fitTopWhite.ordinal()] = 6;
        VeImageAutoScaleUtils.FILL_MODE fillCenter = VeImageAutoScaleUtils.FILL_MODE.FILL_CENTER;
        $SwitchMap$com$yy$bi$videoeditor$utils$VeImageAutoScaleUtils$FILL_MODE[fillCenter.ordinal()] = 7;
        VeImageAutoScaleUtils.FILL_MODE fillBlur = VeImageAutoScaleUtils.FILL_MODE.FILL_BLUR;
        $SwitchMap$com$yy$bi$videoeditor$utils$VeImageAutoScaleUtils$FILL_MODE[fillBlur.ordinal()] = 8;
        // This table is created here, after the first is filled, because it is a blank final that
        // only the static block assigns; it reuses the constants read above.
        $SwitchMap$com$yy$bi$videoeditor$utils$VeImageAutoScaleUtils$FILL_MODE$ = new int[VeImageAutoScaleUtils.FILL_MODE.values().length];
        $SwitchMap$com$yy$bi$videoeditor$utils$VeImageAutoScaleUtils$FILL_MODE$[fitCenter.ordinal()] = 1;
        $SwitchMap$com$yy$bi$videoeditor$utils$VeImageAutoScaleUtils$FILL_MODE$[fitCenterWhite.ordinal()] = 2;
        $SwitchMap$com$yy$bi$videoeditor$utils$VeImageAutoScaleUtils$FILL_MODE$[fitBottom.ordinal()] = 3;
        $SwitchMap$com$yy$bi$videoeditor$utils$VeImageAutoScaleUtils$FILL_MODE$[fitBottomWhite.ordinal()] = 4;
        $SwitchMap$com$yy$bi$videoeditor$utils$VeImageAutoScaleUtils$FILL_MODE$[fitTop.ordinal()] = 5;
        $SwitchMap$com$yy$bi$videoeditor$utils$VeImageAutoScaleUtils$FILL_MODE$[fitTopWhite.ordinal()] = 6;
        $SwitchMap$com$yy$bi$videoeditor$utils$VeImageAutoScaleUtils$FILL_MODE$[fillCenter.ordinal()] = 7;
        $SwitchMap$com$yy$bi$videoeditor$utils$VeImageAutoScaleUtils$FILL_MODE$[fillBlur.ordinal()] = 8;
    }
}
