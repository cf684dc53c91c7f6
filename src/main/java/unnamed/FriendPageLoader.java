package unnamed;

// Reloads the current page of AboutPage's dynamics on a background thread
final class FriendPageLoader extends Thread {
    private AboutPage owner;

    FriendPageLoader(AboutPage page) {
        owner = page;
    }

    /**
     * Both lists come out of children before the rebuilt dynamics list is added, so it appears
     * once. Loading is hidden only after the new list is selected.
     */
    public final void run() {
        // The load comes first, so the old lists stay on screen while the request runs.
        owner.loadFriendItems();
        owner.children.removeElement(owner.friendList);
        owner.children.removeElement(owner.gameList);
        owner.buildFriendList();
        owner.addChild(owner.friendList);
        // There is no game list before the games tab was first opened.
        if (owner.gameList != null) {
            // Unfocused so keys go only to the rebuilt friend list.
            owner.gameList.focused = false;
        }
        owner.friendList.focused = true;
        owner.friendList.selectFirst();
        GameClient.hideLoading();
    }
}
