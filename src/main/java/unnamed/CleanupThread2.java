package unnamed;

final class CleanupThread2 extends Thread {
    private GameCore core;

    CleanupThread2(GameCore core) {
        this.core = core;
    }

    public final void run() {
        // The reference is cleared first so the core no longer points at this finished thread.
        this.core.cleanupThread = null;
        GameCore.clearPanels(this.core);
        ((LayoutPanel)this.core).children.removeElement(this.core.activeScreen);
        ((LayoutPanel)this.core).children.removeElement(this.core.pendingScreen);
        // Both screens are removed before the refresh, and only the active one is shown again and
        // made visible.
        GameCore.refreshPanels(this.core);
        this.core.showScreen(this.core.activeScreen);
        this.core.activeScreen.visible = true;
        if (this.core.pendingScreen != null) this.core.pendingScreen.visible = false;
        this.core.activeScreen.finish();
        GameClient.hideLoading();
    }
}
