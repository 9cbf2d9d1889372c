package app.core.base.init;

/** Something that sets itself up once: initialize() runs the set-up, isInitialized() says whether it has. */
public interface Initializable {
    boolean initialize();

    boolean isInitialized();
}
