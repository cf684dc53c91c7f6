package unnamed;

// Loads the current page of AboutPage's games on a background thread, for the first visit of the
// games tab and for paging
final class RemoveTask extends Thread {
    private AboutPage owner;

    RemoveTask(AboutPage page) {
        owner = page;
    }

    /**
     * Both lists come out of children before the rebuilt game list is added, so it appears once.
     * Loading is hidden only after the new list is selected.
     */
    public final void run() {
        // The page's game items are fetched before any list is swapped.
        AboutPage.reloadGameItems(owner);
        owner.children.removeElement(owner.friendList);
        owner.children.removeElement(owner.gameList);
        owner.buildGameList();
        owner.addChild(owner.gameList);
        // Focus moves from the friend list to the game list.
        owner.friendList.focused = false;
        owner.gameList.focused = true;
        owner.gameList.selectFirst();
        // Hiding loading last keeps the indicator up until the new list is in place and selected.
        GameClient.hideLoading();
    }
}
