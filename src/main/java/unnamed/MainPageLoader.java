/*
 * A thread that logs in if needed, then loads modules and builds GameCore as the owner's mainPage;
 * if there is still no user, it only hides the loading indicator.
 */
package unnamed;

final class MainPageLoader extends Thread {
	
	private GameClient owner;
	
	MainPageLoader(GameClient owner) {
		this.owner = owner;
	}
	
	public final void run() {
		if (GameClient.currentUser == null) {
			GameClient.loginWithRetry();
		}	      
		if (GameClient.currentUser != null) {
			// Modules load before GameCore is built.
			GameClient.loadModules();
			System.out.println("before new CM_Base_Main_Page");
			owner.mainPage = new GameCore();
			System.out.println("after new CM_Base_Main_Page");
		} else {
			GameClient.hideLoading();
		}
	}
}
