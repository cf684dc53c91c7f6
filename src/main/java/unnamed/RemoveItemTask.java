/*
 * Confirmation dialog for deleting a Task's selected friend. When closed with result 1 and
 * GameClient.deleteFriend returns true, the friend is removed from friends at the menu's selected
 * index before the menu drops that row. If the list is then empty, a CleanupThread starts behind
 * the loading indicator.
 */
package unnamed;

final class RemoveItemTask extends MessageDialog {

    // constructor
    RemoveItemTask(Task context)
    {
        this.context = context;
    }

    // behaviors
    public final void onClose()
    {
        if(result == 1 && GameClient.deleteFriend((Task.selectedFriend).openId))
        {
            context.friends.removeElementAt(context.friendMenu.selectedIndex);
            context.friendMenu.removeSelected();
            if(context.friends.size() == 0)
            {
                GameClient.showLoading();
                (new CleanupThread(context)).start();
            }
        }
    }

    // fields
    private Task context;
}
