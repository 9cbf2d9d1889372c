// Stand-in for the "brick" list framework (yang.brickfw), which no registry serves: an item view that sets its own spacing.
package yang.brickfw;

public interface IDecoration {
    void updateDecoration(DecorationInfo info);
}
