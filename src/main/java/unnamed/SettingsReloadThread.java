/*
 * Reloads ShopPage's settings on a background thread after a change, swaps in a rebuilt
 * settingsList, focuses its first row, then hides the indicator shown by saveAndReload.
 */
package unnamed;

// 异步重载设置列表并刷新 ShopPage 视图的线程
final class SettingsReloadThread extends Thread
{
    private ShopPage page;

    SettingsReloadThread(ShopPage page) {
        this.page = page;
    }

    public final void run() {
        ShopPage.loadOptions(page);

        // 移除旧的设置列表
        page.children.removeElement(page.settingsList);
        // 重新构建并添加
        page.buildOptions();
        page.addChild(page.settingsList);

        page.settingsList.focused = true;
        page.settingsList.selectFirst();

        GameClient.hideLoading();
    }
}
