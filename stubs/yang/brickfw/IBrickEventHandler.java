// Stand-in for the "brick" list framework (yang.brickfw), which no registry serves: what an item view calls to report an event (eventType, arguments) to the list's handler.
package yang.brickfw;

public interface IBrickEventHandler {
    void handleBrickEvent(int eventType, Object... objs);
}
