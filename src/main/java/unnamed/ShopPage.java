/*
 * Lists the user's settings from GameClient.getSettingList, each row showing its text and 允许/拒绝
 * links. Only the link that would change the current value is selectable: note "1" makes 拒绝
 * selectable and greys 允许, note "0" does the reverse. Choosing a link sends the new value through
 * updateUserSetting and reloads the list on SettingsReloadThread. Back sets screen 0.
 */
package unnamed;

import java.util.Vector;

// 个人设置页：每项设置可选择允许或拒绝
public final class ShopPage extends Panel
{
    // 当前操作的设置项
    private TextRecord selectedOption = null;

    /**
     * Package-private so SettingsReloadThread can remove it and add the rebuilt list.
     */
    ItemList settingsList;                         // 设置列表控件
    private ListScreen currentItem;                 // 当前选项的文本区域
    /**
     * Row i of settingsList belongs to element i, and onAction relies on that.
     */
    private Vector options;                         // 从 GameClient.getSettingList() 获得的设置列表
    private int startOffset = hitY;                 // 起始偏移

    public ShopPage() {
        title = "\u4e2a\u4eba\u8bbe\u7f6e"; // "个人设置"
        mode = 2;

        options = GameClient.getSettingList();
        buildOptions();
        addChild(settingsList);
        settingsList.focused = true;
        settingsList.selectFirst();
    }

    void buildOptions() {
        settingsList = new ItemList();
        settingsList.setWidth(width);
        settingsList.closeOnEnd = true;
        // The height is hitHeight + 25 - startOffset, and startOffset is hitY; for example, hitY
        // 30 and hitHeight 250 give 245.
        settingsList.setBounds(hitX, hitY, hitWidth, hitHeight + 25 - startOffset);

        for (int i = 0; i < options.size(); i++) {
            TextRecord optionRecord = (TextRecord)options.elementAt(i);

            TextAreaListItem textAreaItem = new TextAreaListItem();
            textAreaItem.width = settingsList.contentWidth;
            textAreaItem.font = Input.smallFont;

            currentItem = new ListScreen();
            currentItem.paddingLeft = 2;
            // For width 240 this gives a right padding of 4.
            currentItem.paddingRight = (byte)(width / 60);
            currentItem.paddingBottom = 2;
            currentItem.paddingTop = 2;
            currentItem.font = Input.smallFont;
            currentItem.clipEnabled = false;
            currentItem.focused = false;
            currentItem.selectIndex(0);

            // 文本说明
            Geometry.appendWrappedText(currentItem, optionRecord.text,
                    textAreaItem.width - currentItem.paddingLeft - currentItem.paddingRight - textAreaItem.rightInset - textAreaItem.leftInset, 0);

            // "允许" / "拒绝" 按钮
            final BaseItem allowBtn = new BaseItem(Geometry.LINK_COLOR, "\u5141\u8bb8", Input.smallFont); // "允许"
            // The allow link starts at the left padding, and the deny link is placed after it and
            // then moved 20 pixels further right.
            allowBtn.x = currentItem.paddingLeft;
            currentItem.appendItem(allowBtn);
            final BaseItem denyBtn = new BaseItem(Geometry.LINK_COLOR, "\u62d2\u7edd", Input.smallFont); // "拒绝"
            currentItem.placeAfterLast(denyBtn);
            denyBtn.x += 20;

            // 根据当前值决定可选按钮
            if (optionRecord.note.equals("1")) {
                currentItem.selectableItems.addElement(denyBtn);
                allowBtn.style = 0xADADAD;
            } else if (optionRecord.note.equals("0")) {
                currentItem.selectableItems.addElement(allowBtn);
                denyBtn.style = 0xADADAD;
            }

            textAreaItem.layoutText(currentItem);
            settingsList.appendItem(textAreaItem);
        }
    }

    // 异步重新加载设置列表
    private void saveAndReload() {
        GameClient.showLoading();
        new SettingsReloadThread(this).start();
    }

    public final void processKeys() {
        super.processKeys();
        if (settingsList.focused) {
            settingsList.processKeys();
        }
    }

    public final void onAction(Object source, int code) {
        super.onAction(source, code);

        if (source == settingsList) {
            TextAreaListItem selectedTextAreaItem = (TextAreaListItem)settingsList.getSelectedItem();
            selectedOption = (TextRecord)options.elementAt(settingsList.selectedIndex);

            // 检查是否选中了"允许"或"拒绝"
            if (selectedTextAreaItem.textBlock.selectedIndex == -1) return;

            BaseItem selectedItem = (BaseItem)selectedTextAreaItem.textBlock.selectableItems.elementAt(selectedTextAreaItem.textBlock.selectedIndex);

            // The choice is matched by label text, so these strings must stay the same as the
            // labels built in buildOptions.
            if ("\u5141\u8bb8".equals(selectedItem.text)) {
                GameClient.updateUserSetting(selectedOption.key, "1");
                saveAndReload();
            } else if ("\u62d2\u7edd".equals(selectedItem.text)) {
                GameClient.updateUserSetting(selectedOption.key, "0");
                saveAndReload();
            }
        }
    }

    public final void onBack() {
        GameClient.instance.nextScreen = 0;
    }

    /**
     * Static accessor that lets SettingsReloadThread set the private options.
     */
    static void loadOptions(ShopPage page) {
        page.options = GameClient.getSettingList();
    }
}
