/*
 * Refreshes a HelpPage's second list apart from the key-handling thread. It reloads the second
 * challenges, removes both lists from the page's children, then rebuilds and re-adds the second
 * list with focus and its first entry selected, and finally hides the loading indicator.
 */
package unnamed;

final class ItemDeleteWorker extends Thread {

    // constructor
    ItemDeleteWorker(HelpPage context)
    {
        this.context = context;
    }

    // behaviors
    public final void run()
    {
        HelpPage.reloadSecondChallenges(context);
        context.children.removeElement(context.mainList);
        context.children.removeElement(context.secondList);
        context.buildSecondList();
        context.addChild(context.secondList);
        context.secondList.focused = true;
        if(context.mainList != null)
            context.mainList.focused = false;
        context.secondList.selectFirst();
        GameClient.hideLoading();
    }

    // fields
    private HelpPage context;
}
