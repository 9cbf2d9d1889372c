/*
 * Teardown contract with separate release and close calls.
 */
package app.jalvevan;

public interface Lifecycle2 {
    void release();

    void close();
}
