package app.util2;

/** 空容器 */
public final class EmptyHolder {
}
