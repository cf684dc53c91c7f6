/*
 * Drives a full-screen dialog for logging in to an online service and uploading a stage's clear
 * time. The game opens it with setState, calls tick and render every frame, and passes soft keys
 * (-6 left, -7 right) to handleKey; network work runs in run() on a worker thread started by
 * startWorker. The key handler and the worker both write the shared fields state, pendingState,
 * resultCode, showingMessage and the button labels, and render reads them to choose between an
 * animated progress message, a result line and the upload prompt. pendingState records which
 * operation to resume once a login succeeds.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

// 联网登录与成绩上传的对话流程，网络操作在工作线程中执行
public final class Host implements Runnable {
    // 消息状态
    private static final byte STATE_CONFIRM_NETWORK = 1;  // 需要网络确认
    private static final byte STATE_LOGIN           = 2;  // 正在登陆
    private static final byte STATE_UPLOAD_SCORE    = 3;  // 上传成绩
    private static final byte STATE_INIT_FORCE      = 5;  // 首次初始化
    private static final byte STATE_INIT_SIMPLE     = 6;  // 简单初始化

    private static final byte STATE_IDLE = 0;

    // 按关卡序号索引的上传编号
    private static int[] productCodes = {
        10439, 10440, 10441, 10472, 10513, 10514, 10515, 10516, 10517, 10518,
        10519, 10520, 10521, 10522, 10523, 10524, 10525, 10526, 10527, 10528,
    };

    private MIDlet midlet = null;                  // 父 MIDlet
    /**
     * Set true whenever a dialog opens and cleared only by resetState.
     */
    public boolean active = false;
    /**
     * Also selects what run() does, so it must hold the wanted state before startWorker is called.
     */
    private byte state = 0;
    /**
     * Drawn only in STATE_CONFIRM_NETWORK.
     */
    private String dialogMessage = "";
    /**
     * Each startWorker call replaces this with a new thread.
     */
    private Thread workerThread = null;
    /**
     * Set false when a worker starts and true when run() returns, whichever branch it took.
     */
    private boolean finished = false;
    /**
     * While true, render draws only the animated message and handleKey reacts to -7 alone.
     */
    private boolean showingMessage = false;
    private String message = null;
    private String leftButton = "";
    private String rightButton = "";
    private byte resultCode = 0;          // 0=无, 1=成功, 2=失败
    /**
     * Clear time in seconds, shown in the upload prompt and sent by run().
     */
    private int passTime = 0;
    private byte pendingState = 0;        // 暂存原始状态，用于确认后恢复操作
    /**
     * Frame counter that drives the dot animation; it wraps to 0 at 100000 so it stays far from
     * int overflow.
     */
    private int tickCounter = 0;
    /**
     * Reused on every frame and handed to clearBuffer after each draw.
     */
    private StringBuffer textBuffer = new StringBuffer();

    /**
     * Set true by the worker after either init branch returns from its GameClient start call.
     */
    public static boolean initialized = false;
    /**
     * Set just before the display is handed to the community client, so that GameCanvas does not
     * pause on that hide; GameCanvas.showNotify clears it when the display comes back.
     */
    public static boolean suppressNotify = false;
    /**
     * Passed to GameClient.startWithListener only in the STATE_INIT_FORCE branch of run().
     */
    private ResultListener commandListener = new NoOpCallback(this);

    public Host(MIDlet midlet) {
        this.midlet = midlet;
        // Lets GameClient read the descriptor's server address for the logins and uploads Host asks for.
        GameClient.midlet = midlet;

        String appKey = "APP_KEY_PLACEHOLDER";
        String appId = "APP_ID_PLACEHOLDER";
        int gameId = 10592;
        GameClient.setAppConfig(gameId, appId, appKey);

        // 软键码: -6=左, -7=右
        int rightKey = -7, leftKey = -6;
        // These are the same codes handleKey tests: -6 for the left label and -7 for the right.
        GameClient.setSoftKeyCodes(leftKey, rightKey);
    }

    // 设置按钮文本
    private void setButtons(String left, String right) {
        leftButton = left;
        rightButton = right;
    }

    // 切换到指定状态
    public final void setState(byte newState, final int time) {
        state = newState;
        // Clears any resume target left over from an earlier login, so a new dialog does not
        // replay it.
        pendingState = STATE_IDLE;

        switch (newState) {
            case STATE_CONFIRM_NETWORK:
                active = true;
                dialogMessage = "\u9700\u8981\u8054\u7f51\u624d\u80fd\u4f7f\u7528\u4e92\u52a8\u529f\u80fd\uff0c\u662f\u5426\u7acb\u523b\u8054\u7f51\uff1f"; // "需要联网才能使用互动功能，是否立刻联网？"
                setButtons("\u662f", "\u5426"); // "是"/"否"
                break;

            case STATE_UPLOAD_SCORE:
                active = true;
                passTime = time;
                setButtons("\u662f", "\u5426"); // "是"/"否"
                break;

            case STATE_INIT_FORCE:
                // Already logged in: the worker runs the STATE_INIT_FORCE branch directly.
                // Otherwise startLogin switches to STATE_LOGIN and keeps 5 in pendingState, so
                // checkNetwork restarts the worker in state 5 after the login.
                if (GameClient.isLoggedIn()) {
                    startWorker();
                } else {
                    startLogin(STATE_INIT_FORCE);
                }
                break;

            case STATE_INIT_SIMPLE:
                if (GameClient.isLoggedIn()) {
                    startWorker();
                } else {
                    startLogin(STATE_INIT_SIMPLE);
                }
                break;

            default:
                break;
        }
    }

    // 启动登录
    private void startLogin(byte targetState) {
        active = true;
        // Must be set before startWorker, because checkNetwork reads it on the worker thread.
        pendingState = targetState;
        state = STATE_LOGIN;
        showMessage("\u767b\u9646\u4e2d"); // "登陆中"
        setButtons("", "\u9000\u51fa"); // "", "退出"
        startWorker();
    }

    // 重置为空闲状态
    private void resetState() {
        active = false;
        state = STATE_IDLE;
        pendingState = STATE_IDLE;
        showingMessage = false;
    }

    // 显示动画文本消息
    private void showMessage(String text) {
        showingMessage = true;
        message = text;
    }

    // 启动工作线程
    private void startWorker() {
        finished = false;
        workerThread = new Thread(this);
        workerThread.start();
    }

    // 每帧推进动画计数器
    public final void tick() {
        if (++tickCounter >= 100000) tickCounter = 0;
    }

    // 绘制全屏消息/网络对话框
    public final void render(Graphics g) {
        g.setClip(0, 0, 240, 320);
        GraphicsUtil.fillRectColor(g, 0, 0, 240, 320, 0); // 0 = 背景色

        if (showingMessage) {
            // 绘制动画加载文本
            textBuffer.append(message);

            // The dots cycle 0, 1, 2, 3 every 12 ticks: tick 7 gives (7 % 12) / 3 = 2 dots, tick
            // 11 gives 3.
            int dotCount = (tickCounter % 12) / 3; // 点循环动画
            for (int i = 0; i < dotCount; i++) {
                textBuffer.append(".");
            }

            // Centering uses the width of message without the dots, so the text keeps its place as
            // dots appear; a 40-pixel message gives x = 120 - 20 = 100.
            int textX = 120 - (GraphicsUtil.fontSmall.stringWidth(message) >> 1); // 居中
            GraphicsUtil.drawStringWithFont(g, textBuffer.toString(), textX, 160, Graphics.BOTTOM | Graphics.LEFT, -1, GraphicsUtil.fontSmall);
            GraphicsUtil.clearBuffer(textBuffer);
        } else {
            // 根据状态绘制不同的对话框
            switch (state) {
                case STATE_CONFIRM_NETWORK:
                    GraphicsUtil.drawWrappedText(g,
                        dialogMessage, 10, 30, -1, 0, 220, 320, GraphicsUtil.fontSmall, 2);
                    break;

                case STATE_LOGIN:
                    // Only resultCode 1 or 2 draws a line here; with any other value only the
                    // button labels appear.
                    switch (resultCode) {
                        case 1:
                            GraphicsUtil.drawStringWithFont(g,
                                "\u767b\u9646\u6210\u529f", // "登陆成功"
                                120, 30, Graphics.HCENTER | Graphics.TOP, -1, GraphicsUtil.fontSmall);
                            break;
                        case 2:
                            GraphicsUtil.drawStringWithFont(g,
                                "\u767b\u9646\u5931\u8d25\uff01", // "登陆失败！"
                                120, 30, Graphics.HCENTER | Graphics.TOP, -1, GraphicsUtil.fontSmall);
                            break;
                    }
                    break;

                case STATE_UPLOAD_SCORE:
                    switch (resultCode) {
                        case 1:
                            GraphicsUtil.drawStringWithFont(g,
                                "\u4e0a\u4f20\u6210\u529f", // "上传成功"
                                120, 30, Graphics.HCENTER | Graphics.TOP, -1, GraphicsUtil.fontSmall);
                            break;
                        case 2:
                            GraphicsUtil.drawStringWithFont(g,
                                "\u4e0a\u4f20\u5931\u8d25\uff01", // "上传失败！"
                                120, 30, Graphics.HCENTER | Graphics.TOP, -1, GraphicsUtil.fontSmall);
                            break;
                        // resultCode 0 means no upload has been tried yet, so the clear time and
                        // the yes/no prompt are drawn.
                        default:
                            // 显示通关时间和确认提示
                            int lineHeight = GraphicsUtil.fontSmall.getHeight() + 3;

                            StringBuffer sb = new StringBuffer();
                            sb.append("\u901a\u5173\u65f6\u95f4\uff1a"); // "通关时间："
                            sb.append(passTime);
                            sb.append("\u79d2"); // "秒"
                            GraphicsUtil.drawStringWithFont(g, sb.toString(), 20, 20, Graphics.TOP | Graphics.LEFT, -1, GraphicsUtil.fontSmall);
                            GraphicsUtil.clearBuffer(sb);

                            // Lines stack down from y 20; with a 12-pixel font each step is 15,
                            // giving y 20, 35, 50 and 65.
                            int y = 20 + lineHeight;
                            GraphicsUtil.drawStringWithFont(g, "\u662f\u5426\u63d0\u4ea4\u6210\u7ee9\uff1f", 20, y, Graphics.TOP | Graphics.LEFT, -1, GraphicsUtil.fontSmall); // "是否提交成绩？"
                            y += lineHeight;
                            GraphicsUtil.drawStringWithFont(g, "\u662f \u63d0\u4ea4\u6210\u7ee9\uff1f", 20, y, Graphics.TOP | Graphics.LEFT, -1, GraphicsUtil.fontSmall); // "是 提交成绩？"
                            y += lineHeight;
                            GraphicsUtil.drawStringWithFont(g, "\u5426 \u8fd4\u56de\u6e38\u620f", 20, y, Graphics.TOP | Graphics.LEFT, -1, GraphicsUtil.fontSmall); // "否 返回游戏"
                            break;
                    }
                    break;
            }
        }

        // 绘制软键按钮标签
        drawButtons(g);
    }

    // 绘制软键说明
    private void drawButtons(Graphics g) {
        // A null or empty label is skipped, which is how setButtons("", ...) hides a soft key
        // label; the left label is anchored at x 2 and the right one at x 238 on the 240-wide
        // screen.
        if (leftButton != null && !leftButton.equals("")) {
            GraphicsUtil.drawStringWithFont(g, leftButton, 2, 318, Graphics.BOTTOM | Graphics.LEFT, -1, GraphicsUtil.fontSmall);
        }
        if (rightButton != null && !rightButton.equals("")) {
            GraphicsUtil.drawStringWithFont(g, rightButton, 238, 318, Graphics.BOTTOM | Graphics.RIGHT, -1, GraphicsUtil.fontSmall);
        }
    }

    // 处理按键事件
    public final void handleKey(int keyCode) {
        if (showingMessage) {
            switch (state) {
                case STATE_CONFIRM_NETWORK:
                case STATE_LOGIN:
                    switch (keyCode) {
                        case -7: // 退出
                            resetState();
                            break;
                        case -6:
                            break;
                    }
                    return;
                case STATE_UPLOAD_SCORE:
                    switch (keyCode) {
                        case -7:
                            resultCode = 0;
                            // The upload flow hands control back through continueAfterUpload(-7)
                            // on each exit path, here and in the branches below.
                            ScorePanel.instance.continueAfterUpload(-7);
                            resetState();
                            return;
                        case -6:
                            return;
                    }
                    return;
            }
            return;
        }

        switch (state) {
            case STATE_CONFIRM_NETWORK:
                switch (keyCode) {
                    case -7: // 否 — 重置
                        resetState();
                        return;
                    case -6: // 是 — 开始登录
                        // Started with STATE_IDLE there is nothing to resume, so checkNetwork ends
                        // in showRetryButtons and shows the login result.
                        startLogin(STATE_IDLE);
                        return;
                }
                return;

            case STATE_LOGIN:
                switch (resultCode) {
                    case 1: // 登陆成功
                        switch (keyCode) {
                            case -6: // 确定
                                resetState();
                                resultCode = 0;
                                break;
                        }
                        return;
                    case 2: // 登陆失败
                        switch (keyCode) {
                            case -7: // 返回
                                resultCode = 0;
                                // Only a login that was started for an upload has to notify
                                // ScorePanel; a plain login just closes.
                                if (pendingState == STATE_UPLOAD_SCORE) {
                                    ScorePanel.instance.continueAfterUpload(-7);
                                }
                                resetState();
                                return;
                            case -6: // 重试
                                // Retrying with the same pendingState means a later successful
                                // login still resumes the upload or the initialisation.
                                startLogin(pendingState);
                                return;
                        }
                        return;
                    default:
                        switch (keyCode) {
                            case -7: // 退出
                                if (pendingState == STATE_UPLOAD_SCORE) {
                                    ScorePanel.instance.continueAfterUpload(-7);
                                }
                                resetState();
                                break;
                        }
                        break;
                }
                break;

            case STATE_UPLOAD_SCORE:
                switch (resultCode) {
                    case 1: // 上传成功
                        switch (keyCode) {
                            case -6: // 确定
                                resetState();
                                resultCode = 0;
                                ScorePanel.instance.continueAfterUpload(-7);
                                break;
                        }
                        break;
                    case 2: // 上传失败
                        switch (keyCode) {
                            case -7: // 返回
                                resetState();
                                resultCode = 0;
                                ScorePanel.instance.continueAfterUpload(-7);
                                break;
                            case -6: // 重试
                                // Retry goes straight to enterUpload; run() still calls
                                // checkNetwork first, which logs in again if the session is gone.
                                enterUpload();
                                return;
                        }
                        break;
                    default:
                        switch (keyCode) {
                            case -7: // 否
                                resetState();
                                ScorePanel.instance.continueAfterUpload(-7);
                                return;
                            case -6: // 是
                                // Not logged in: start a login with pendingState 3, so that
                                // checkNetwork calls enterUpload once it succeeds.
                                if (GameClient.isLoggedIn()) {
                                    enterUpload();
                                } else {
                                    startLogin(STATE_UPLOAD_SCORE);
                                }
                                break;
                            default:
                                return;
                        }
                        break;
                }
                break;

            default:
                break;
        }
    }

    // 进入上传状态
    private void enterUpload() {
        active = true;
        state = STATE_UPLOAD_SCORE;
        showMessage("\u4e0a\u4f20\u4e2d"); // "上传中"
        setButtons("", "\u9000\u51fa"); // "", "退出"
        startWorker();
    }

    // 工作线程执行登录/上传
    public final void run() {
        switch (state) {
            case STATE_CONFIRM_NETWORK:
            case STATE_LOGIN:
                checkNetwork();
                break;

            case STATE_UPLOAD_SCORE:
                checkNetwork();
                // Reset after checkNetwork, so a failed login leaves resultCode 0 and the upload
                // prompt is drawn again, with the retry labels that showRetryButtons set.
                resultCode = 0;

                if (GameClient.isLoggedIn()) {
                    // 上传分数
                    String[] uploadResult = GameClient.uploadScore(
                        passTime, Integer.toString(productCodes[MazeScreen.currentStage - 1]));

                    // The attempt counts as a success only when the first result element is "0";
                    // any other value is shown as a failure, with retry and back labels.
                    if ("0".equals(uploadResult[0])) {
                        resultCode = 1;
                        setButtons("\u786e\u5b9a", ""); // "确定"
                    } else {
                        resultCode = 2;
                        setButtons("\u91cd\u8bd5", "\u8fd4\u56de"); // "重试", "返回"
                    }
                }

                // Ends the animation so render switches to the result or the prompt.
                showingMessage = false;
                break;

            case STATE_INIT_FORCE:
                suppressNotify = true;
                GameClient.startWithListener(midlet, commandListener);

                initialized = true;
                resetState();
                break;

            case STATE_INIT_SIMPLE:
                suppressNotify = true;
                GameClient.startSimple(midlet);

                resetState();
                initialized = true;
                break;

            default:
                break;
        }

        finished = true;
    }

    // 检查登录结果
    private void checkNetwork() {
        if (GameClient.isLoggedIn()) return; // 已登录

        if (!GameClient.isLoggedIn()) {
            GameClient.loginWithRetry();
        }

        if (GameClient.isLoggedIn()) {
            // 登录成功，恢复操作
            switch (pendingState) {
                case STATE_UPLOAD_SCORE:
                    enterUpload();
                    break;

                case STATE_INIT_FORCE:
                case STATE_INIT_SIMPLE:
                    // The new worker runs the init branch of run() because state now holds the
                    // init state; pendingState is cleared because nothing is left to resume.
                    state = pendingState;
                    pendingState = STATE_IDLE;
                    startWorker();
                    break;

                default:
                    showRetryButtons();
                    break;
            }
        } else {
            // 登录失败，显示重试按钮
            showRetryButtons();
        }
    }

    // 根据登录结果设置结果码与按钮
    private void showRetryButtons() {
        if (GameClient.isLoggedIn()) {
            resultCode = 1;
            setButtons("\u786e\u5b9a", ""); // "确定"
        } else {
            resultCode = 2;
            setButtons("\u91cd\u8bd5", "\u8fd4\u56de"); // "重试", "返回"
        }
        showingMessage = false;
    }
}
