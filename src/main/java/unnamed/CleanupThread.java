package unnamed;

// Swaps the incoming panel in for the outgoing one on a background thread
final class CleanupThread extends Thread {
    private Task target;

    CleanupThread(Task target) {
        this.target = target;
    }

    public void run() {
        // Both panels are removed from the children before the incoming one becomes current, so
        // neither is listed twice.
        Task.beginSwap(this.target);
        ((LayoutPanel) this.target).children.removeElement(this.target.incomingPanel);
        ((LayoutPanel) this.target).children.removeElement(this.target.outgoingPanel);
        this.target.resetPanels();
        this.target.setCurrentPanel(this.target.incomingPanel);
        this.target.incomingPanel.visible = true;
        // There may be no outgoing panel on the first swap.
        if (this.target.outgoingPanel != null) {
            this.target.outgoingPanel.visible = false;
        }
        this.target.incomingPanel.refresh();
        GameClient.hideLoading();
    }
}
