/*
 * Empty marker interface with no methods, so any class may implement it.
 */
package app.vod.listener;

public interface BaseListener {
}
