// Stand-in for the "brick" list framework (yang.brickfw), which no registry serves: the spacing an item view asks for around itself.
package yang.brickfw;

public class DecorationInfo {
    public int dividerLeft;
    public int dividerTop;
    public int dividerRight;
    public int dividerBottom;

    /** Left spacing; color is accepted for the divider but only the size is used. */
    public void setDividerLeft(int color, int size) {
        dividerLeft = size;
    }

    public void setDividerTop(int color, int size) {
        dividerTop = size;
    }

    public void setDividerRight(int color, int size) {
        dividerRight = size;
    }

    public void setDividerBottom(int color, int size) {
        dividerBottom = size;
    }
}
