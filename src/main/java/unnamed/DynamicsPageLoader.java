package unnamed;

/**
 * Reloads GameCore's dynamics page on its own thread. The swap of the lists happens on this thread
 * too.
 */
final class DynamicsPageLoader extends Thread {
    private GameCore core;

    DynamicsPageLoader(GameCore core) {
        this.core = core;
    }

    public final void run() {
        // Fetches the page that pageNo now names, then swaps in the rebuilt player list.
        this.core.loadDynamics();
        this.core.children.removeElement(this.core.dynamicList);
        this.core.children.removeElement(this.core.friendDynamicList);
        // Both screens are removed before the refresh, and only the active one is shown again and
        // made visible.
        this.core.buildDynamicList();
        this.core.addChild(this.core.dynamicList);
        this.core.dynamicList.focused = true;
        // The friend list exists only after it was first built. It is unfocused so only the
        // rebuilt list takes keys.
        if (this.core.friendDynamicList != null) this.core.friendDynamicList.focused = false;
        this.core.dynamicList.selectFirst();
        GameClient.hideLoading();
    }
}
