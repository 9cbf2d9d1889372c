// Stand-in for the "brick" list framework (yang.brickfw), which no registry serves: one item of a brick list, its type (which builder shows it) and its data.
package yang.brickfw;

public class BrickInfo {

    /** Where the brick sits: its index in the whole list and among the bricks of its type. */
    public static class PositionInfo {
        int idx;
        int idxInGroup;

        public int getIdx() {
            return idx;
        }

        public int getIdxInGroup() {
            return idxInGroup;
        }
    }

    private String type;
    private Object extra;
    private final PositionInfo positionInfo = new PositionInfo();
    private int columns = 1;

    public BrickInfo(String type) {
        this.type = type;
    }

    public BrickInfo(String type, Object extra) {
        this.type = type;
        this.extra = extra;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @SuppressWarnings("unchecked")
    public <T> T getExtra() {
        return (T) extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    /** How many bricks share a row (a column in a horizontal list); 1 by default. */
    public void setColumns(int columns) {
        this.columns = Math.max(1, columns);
    }

    public int getColumns() {
        return columns;
    }

    public PositionInfo getPositionInfo() {
        return positionInfo;
    }

    @Override
    public String toString() {
        return "BrickInfo{type=" + type + ", extra=" + extra + "}";
    }
}
