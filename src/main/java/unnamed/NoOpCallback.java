package unnamed;

// Listener that does nothing; the host is not kept
final class NoOpCallback implements ResultListener {
    NoOpCallback(Host host) {
    }
}
