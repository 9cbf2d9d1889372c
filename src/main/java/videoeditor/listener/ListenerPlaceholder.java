/*
 * An empty public interface with no methods; nothing in it constrains implementers.
 */
package videoeditor.listener;

public interface ListenerPlaceholder {}
