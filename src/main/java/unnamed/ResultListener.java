package unnamed;

/**
 * Listener the maze game hands to GameClient.startWithListener (see Host). It declares no methods.
 */
public interface ResultListener {
}
