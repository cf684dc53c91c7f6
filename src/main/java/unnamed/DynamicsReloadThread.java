/*
 * Background job that refetches the achievement ranking for a SettingsPage, swaps in a newly built
 * ranking list, moves focus to its first row and hides the loading indicator.
 */
package unnamed;

final class DynamicsReloadThread extends Thread {
  private SettingsPage owner;
  
  DynamicsReloadThread(SettingsPage owner) {
    this.owner = owner;
  }
  
  public final void run() {
    SettingsPage.rankEntries = null;
    SettingsPage.loadData();
    this.owner.children.removeElement(this.owner.rankList);
    this.owner.buildRankList();
    if (this.owner.achievementList != null)
      this.owner.achievementList.focused = false; 
    this.owner.rankList.focused = true;
    this.owner.rankList.selectFirst();
    this.owner.addChild(this.owner.rankList);
    GameClient.hideLoading();
  }
}
