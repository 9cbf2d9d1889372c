package app.ui.util;

import java.util.LinkedList;

/**
 * The constructors take a length, 10 by default, and keep no state.
 */
public class LinkedBuffer<T> {

    public LinkedBuffer() {
        this(10);
    }


    public LinkedBuffer(int length) {
        new LinkedList<T>();
    }
}
