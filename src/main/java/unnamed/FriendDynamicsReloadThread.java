/*
 * Background job that fetches the current page of friend dynamics into a GameCore, takes both
 * lists off screen, adds a newly built friend list, focuses its first row and hides the loading
 * indicator.
 */
package unnamed;

final class FriendDynamicsReloadThread
  extends Thread
{
  private GameCore owner;
  
  FriendDynamicsReloadThread(GameCore owner)
  {
    this.owner = owner;
  }
  
  public final void run()
  {
    this.owner.friendDynamics = null;
    GameCore.loadFriendDynamics(this.owner);
    this.owner.children.removeElement(this.owner.dynamicList);
    this.owner.children.removeElement(this.owner.friendDynamicList);
    this.owner.buildFriendDynamicList();
    this.owner.addChild(this.owner.friendDynamicList);
    if (this.owner.dynamicList != null) {
      this.owner.dynamicList.focused = false;
    }
    this.owner.friendDynamicList.focused = true;
    this.owner.friendDynamicList.selectFirst();
    GameClient.hideLoading();
  }
}
