package unnamed;

/**
 * Confirms ignoring the friend request of Task.selectedFriend, which is set when its row's
 * button is chosen.
 */
final class ChallengeAction extends MessageDialog {

    // constructor
    ChallengeAction(Task context)
    {
        // Kept for onClose, which passes it to Task.ignoreRequest together with
        // Task.selectedFriend.
        this.context = context;
    }

    // behaviors
    public final void onClose()
    {
        // Only a confirm ignores the request; the request list is then reloaded.
        if(result == 1)
        {
            Task.ignoreRequest(context, Task.selectedFriend);
        }
    }

    // fields
    private Task context;
}
