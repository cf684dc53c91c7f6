/*
 * Reloads the personal message cache away from the calling thread, swaps a newly built list into
 * the page in place of either list, focuses its first row, and then hides the loading indicator
 * that refreshMyMessages showed.
 */
package unnamed;

final class MessageRefreshThread extends Thread
{
    private RankPage page;
    
    MessageRefreshThread(final RankPage page) {
        this.page = page;
    }
    
    @Override
    public final void run() {
        RankPage.myMessages = null;
        RankPage.loadMessageCache();
        this.page.children.removeElement(this.page.myMsgList);
        this.page.children.removeElement(this.page.sysMsgList);
        this.page.loadMyMessages();
        this.page.addChild(this.page.myMsgList);
        if (this.page.sysMsgList != null) {
            this.page.sysMsgList.focused = false;
        }
        this.page.myMsgList.focused = true;
        this.page.myMsgList.selectFirst();
        GameClient.hideLoading();
    }
}
