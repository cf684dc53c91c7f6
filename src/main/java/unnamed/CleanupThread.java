package unnamed;

// Reloads the current page of Task's friends on a background thread and shows the rebuilt list
final class CleanupThread extends Thread {
    private Task target;

    CleanupThread(Task target) {
        this.target = target;
    }

    public void run() {
        // Both menus are removed from the children before the rebuilt friend menu is added, so
        // neither is listed twice.
        this.target.loadData();
        this.target.children.removeElement(this.target.friendMenu);
        this.target.children.removeElement(this.target.requestMenu);
        this.target.buildFriendMenu();
        this.target.addChild(this.target.friendMenu);
        this.target.friendMenu.focused = true;
        // There is no request menu before the request tab was first opened.
        if (this.target.requestMenu != null) {
            this.target.requestMenu.focused = false;
        }
        this.target.friendMenu.selectFirst();
        GameClient.hideLoading();
    }
}
