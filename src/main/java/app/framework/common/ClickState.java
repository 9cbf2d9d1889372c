package app.framework.common;

/** Where the last effect click came from ("2": the record screen's game list); empty when none. */
public class ClickState {
    public static String type = "";
}
