/*
 * Holds shared text as interface constants: menuLabels has eleven strings, and initialized is a
 * constant true. initialize returns true.
 */
package unnamed;

public interface TextResources {

    /**
     * Interface fields are implicitly public, static and final, so this reference is fixed, but
     * any class can still assign its entries.
     */
    String[] menuLabels = {
        "\u83DC\u5355", "\u8FD4\u56DE", "\u5F00\u59CB", "\u9000\u51FA", "\u786E\u5B9A", "\u8DF3\u8FC7", "\u8FDB\u5165", "\u7EE7\u7EED", "\u662F", "\u5426", "\u53D6\u6D88"
    };
    /**
     * Set when the interface initialises. MicroEmulator's class loader cannot call initialize.
     */
    boolean initialized = true;

    static boolean initialize() {
        String[] creditLines = new String[]{
            "示例工作室出品", "客服电话:", "12345678"
        };
        (new String[1])[0] = "*键翻转";
        String[] menuItems = new String[]{
            "角色", "统计", "宠物", "仓库", "村庄", "消息", "任务", "好友", "设定", "退出"
        };
        String[] progressLabels = new String[]{
            "读取中", "上传中", "下载中", "保存中"
        };
        return true;
    }
}
