/*
 * Read-only view of probed media properties; getZalsaZaMediaInfo returns its cached MediaInfo
 * objects through it.
 */
package app.model;

public interface ZalsaZaMediaInfo {

    int getHeight();

    long getBitrate();

    int getWidth();

    long getSize();

    double getVRotate();

    double getDuration();

    String getFilePath();

    String getTags();

    String getCodec();

    String getContainer();
}
