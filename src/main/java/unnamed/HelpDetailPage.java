/*
 * Shows one page of a challenge's standings as a focused list. Rows come from
 * GameClient.getChallengeSituationList for challenge.id, and each shows rank, user name and score.
 * The paging values GameClient reports are copied right after the call. Keys reach the list only
 * while it has focus, and back leads to screen 3.
 */
package unnamed;

import java.util.Vector;

/**
 * Results of the challenge, which must be set before construction. The first page is
 * fetched synchronously in the constructor.
 */
public final class HelpDetailPage extends Panel{
	private int pageNo = 1;
	private int pageSize = 10;
	private int pageCount;
	private int currentPage;
	
	private ItemList rankList;
	private Vector rankItems;
	
	public static DetailRecord challenge;
	
	public HelpDetailPage() {
		title = "擂台战况";
		mode = 2;
		rankItems = GameClient.getChallengeSituationList(pageNo, pageSize,
			HelpDetailPage.challenge.id);
		// Read right after the fetch so they describe it; pageNo then becomes the page GameClient
		// reports.
		this.pageCount = GameClient.pageCount;
		this.currentPage = GameClient.currentPage;
		this.pageNo = this.currentPage;
		this.rankList = new ItemList();
		this.rankList.setWidth(this.hitWidth);
		this.rankList.closeOnEnd = true;
		this.rankList.setBounds(this.hitX, this.hitY, this.hitWidth,
				this.hitHeight);
		int size = this.rankItems.size();
		for (int i = 0; i < size; i++) {
			TextAreaListItem row;
			RankedUser data = (RankedUser) this.rankItems.elementAt(i);
			row = new TextAreaListItem();
			row.width = this.rankList.width;
			ListScreen txt = new ListScreen();
			txt.paddingRight = 5;
			txt.paddingBottom = 2;
			txt.paddingTop = 2;
			txt.font = Input.smallFont;
			txt.clipEnabled = false;
			row.layoutText(txt);
			txt.addItemWithStyle(data.rank + ". " + data.userName, 0);
			txt.addItemWithStyle("分数:" + data.score, 0);
			txt.focused = false;
			txt.selectIndex(0);
			row.layoutText(txt);
			this.rankList.appendItem(row);
			row.layoutText(txt);
		}
		// An empty result gets one placeholder row, whose byte argument is width / 40 (e.g. 6 at
		// 240 pixels). Otherwise Geometry.layoutList receives the page count and current page.
		if (this.rankItems.size() == 0) {
			this.rankList.appendItem(Geometry.createEmptyItem(this.rankList.width,
					(byte) (this.width / 40)));
		} else {
			Geometry.layoutList(this.rankList, this.width, this.pageCount,
					this.currentPage);
		}
		this.addChild(this.rankList);
		this.rankList.focused = true;
		this.rankList.selectFirst();
	}
	
	public final void processKeys() {
		super.processKeys();
		if (this.rankList.focused) {
			this.rankList.processKeys();
		}
	}
	/**
	 * Adds nothing to the base handling, so list actions have no extra effect on this page.
	 */
	public final void onAction(Object source, int code) {
		super.onAction(source, code);
	}
	
	public final void onBack() {
		GameClient.instance.nextScreen = 3;
	}
}
