/*
 * Runs on its own thread to fetch the current leaderboard page, replace ItemPage's list with a
 * freshly built one, focus its first row, then hide the loading indicator shown by
 * ItemPage.reloadPage.
 */
package unnamed;

// 异步加载当前页排行榜数据并刷新 ItemPage 视图的线程
final class BoardPageLoader extends Thread
{
    private ItemPage page;

    BoardPageLoader(ItemPage page) {
        this.page = page;
    }

    public final void run() {
        page.loadPageData();

        // 移除旧的排行榜列表
        page.children.removeElement(page.pageList);
        // 重新构建并添加新列表
        page.buildItems();
        page.addChild(page.pageList);

        page.pageList.focused = true;
        page.pageList.selectFirst();

        GameClient.hideLoading();
    }
}
