package app.ui.util;

import android.view.ViewConfiguration;

/**
 * The static initializer calls ViewConfiguration.getScrollFriction once, when the class loads.
 */
public class ViewConfigPreloader {
    static{
        double coef = Math.log(0.78) / Math.log(0.9);

        ViewConfiguration.getScrollFriction();
    }
}
