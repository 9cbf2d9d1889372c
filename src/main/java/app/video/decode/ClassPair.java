/*
 * Holds a pair of Class references, key and value, both null until assigned.
 */
package app.video.decode;

public class ClassPair {
    public Class keyClass = null;
    public Class valueClass = null;
}
