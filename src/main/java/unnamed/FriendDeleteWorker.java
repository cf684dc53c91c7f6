/*
 * Refreshes a Task's request menu apart from the key-handling thread. It fetches the request page,
 * removes both menus from the owner's children, then rebuilds and re-adds the request menu with
 * focus and its first entry selected, and finally hides the loading indicator.
 */
package unnamed;

final class FriendDeleteWorker extends Thread {

    // constructor
    FriendDeleteWorker(Task task)
    {
        owner = task;
    }

    // behaviors
    public final void run()
    {
        Task.fetchRequestPage(owner);
        owner.children.removeElement(owner.friendMenu);
        owner.children.removeElement(owner.requestMenu);
        owner.buildRequestMenu();
        owner.addChild(owner.requestMenu);
        owner.requestMenu.focused = true;
        if(owner.friendMenu != null)
            owner.friendMenu.focused = false;
        owner.requestMenu.selectFirst();
        GameClient.hideLoading();
    }

    // fields
    private Task owner;
}
