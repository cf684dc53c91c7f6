/*
 * Builds one screen on its own thread, chosen by a byte page code, and hands it to
 * GameClient.setScreen. The constructor shows the loading indicator and starts the thread itself,
 * so creating the object is enough to begin the load. run hides the indicator after success, after
 * a caught exception, and for codes that build nothing.
 */
package unnamed;

final class PageLoadThread extends Thread {

    private byte pageType;
    private GameClient owner;

    /**
     * Both fields are set before start() so run sees them; callers must not call start again.
     */
    public PageLoadThread(GameClient owner, byte pageType) {
        this.owner = owner;
        this.pageType = pageType;
        GameClient.showLoading();
        start();
    }

    public final void run() {
        try {
            // Codes 4, 10 and any other unlisted value build no screen, so only the loading
            // indicator is hidden.
            switch (pageType) {
                // Each case builds a new page object; none is reused between loads.
                case 0:
                    GameClient.setScreen(new GameCore());
                    break;
                case 1:
                    // Without per-level boards the ranking entry opens the overall ranking,
                    // whose back then returns to the main page.
                    if (!GameClient.leaderboardMode) {
                        GameClient.setScreen(new PlayPage());
                        break;
                    }
                    GameClient.setScreen(new ListPage());
                    break;
                case 2:
                    GameClient.setScreen(new SettingsPage());
                    break;
                case 3:
                    GameClient.setScreen(new HelpPage());
                    break;
                case 5:
                    GameClient.setScreen(new Task());
                    break;
                case 6:
                    GameClient.setScreen(new RankPage());
                    break;
                case 7:
                    GameClient.setScreen(new HomePage());
                    break;
                case 8:
                    GameClient.setScreen(new ShopPage());
                    break;
                // The static fields are set before the screen is built, so the new screen sees
                // this type and return code.
                case 9:
                    // A message to a friend, written from the friend list and back to it.
                    MessageComposeScreen.messageType = 9;
                    MessageComposeScreen.returnCode = 5;
                    GameClient.setScreen(new MessageComposeScreen());
                    break;
                case 11:
                    GameClient.setScreen(new ItemPage());
                    break;
                case 12:
                    // Code 12 always opens PlayPage, while code 1 opens it only when
                    // leaderboardMode is off.
                    GameClient.setScreen(new PlayPage());
                    break;
                case 16:
                    GameClient.setScreen(new MessageDetailScreen());
                    break;
                case 17:
                    // A reply; returnCode stays as the page that opened it set it.
                    MessageComposeScreen.messageType = 17;
                    GameClient.setScreen(new MessageComposeScreen());
                    break;
                case 32:
                    GameClient.setScreen(new InfoPage());
                    break;
                case 52:
                    GameClient.setScreen(new AddFriendScreen());
                    break;
                case 53:
                    GameClient.setScreen(new ExitPage());
                    break;
                case 111:
                    GameClient.setScreen(new AboutPage());
                    break;
                case 112:
                    GameClient.setScreen(new HelpDetailPage());
                    break;
                default:
                    break;
            }
        } catch (final Exception e) {
            // A failing page constructor does not stop the thread: the user gets a retry message
            // and control falls through to hide the indicator.
            GameClient.showToast("页面加载失败,请重试");
            e.printStackTrace();
        }
        // Reached after every case and after any caught exception, so a load never leaves the
        // indicator showing.
        GameClient.hideLoading();
    }
}
