/*
 * A thread that makes sure a user is logged in, then builds the home page into the owner's
 * basePage, or hides the loading indicator if login failed.
 */
package unnamed;

final class HomePageLoader extends Thread {

    private GameClient owner;

    HomePageLoader(GameClient owner) {
        this.owner = owner;
    }

    public final void run() {
        if (GameClient.currentUser == null) {
            GameClient.loginWithRetry();
        }
        // Checked again because loginWithRetry may still leave no user.
        if (GameClient.currentUser != null) {
            owner.basePage = new HomePage();
        } else {
            GameClient.hideLoading();
        }
    }
}
