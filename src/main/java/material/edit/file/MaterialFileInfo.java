/*
 * Plain, deprecated holder of input and output files, a time range, and muted and reversed flags.
 */
package material.edit.file;

import java.io.File;

@Deprecated
public class MaterialFileInfo {
    public File inputFile;
    public File outputFile;
    public double startTime;
    public double endTime;
    public boolean muted;
    public boolean reversed;
}
