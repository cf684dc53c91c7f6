/*
 * Reloads a PlayPage's friend entries on a background thread. It clears friendEntries, loads them
 * again, removes both the top list and the friend list from the page, rebuilds and adds only the
 * friend list, focuses its first row and hides the loading indicator.
 */
package unnamed;

// 重新加载 PlayPage 列表的异步线程
final class PageExitThread extends Thread
{
    private PlayPage owner;

    PageExitThread(PlayPage playPage) {
        this.owner = playPage;
    }

    public final void run() {
        owner.friendEntries = null;

        PlayPage.loadFriendEntries(owner);

        // 移除旧列表
        owner.children.removeElement(owner.topList);
        owner.children.removeElement(owner.friendList);

        owner.buildFriendList();
        owner.addChild(owner.friendList);

        if (owner.topList != null) {
            owner.topList.focused = false;
        }
        owner.friendList.focused = true;
        owner.friendList.selectFirst();

        GameClient.hideLoading();
    }
}
