/*
 * Shows an end-of-stage result over the maze, which it repaints first on every frame.
 * loadResources must run before buildResults and paint: it loads the images, allocates the six
 * text slots and computes the panel coordinates for the 240x320 screen. buildResults fills the
 * slots, picks the win or pass sprite and records startTime. After that, show moves STATE_WAIT to
 * STATE_RESULT after three seconds, and a key press does it at once. In STATE_RESULT a key hands
 * the elapsed seconds to the canvas overlay, and continueAfterUpload advances the stage and picks
 * the next game state.
 */
package unnamed;

import game.Main.GameCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScorePanel implements Screen
{
    //定义所属GameManager的引用
    private GameManager game = null;
    //定义当前的maze数据
    private MazeScreen maze = null;
    //用于整个游戏过程中唯一的实例
    public static ScorePanel instance = null;
    //使用的StringBuffers对象
    private StringBuffer textBuffer = new StringBuffer();
    //定义当前状态
    public static final byte STATE_WAIT = 0;
    /**
     * buildResults titles this outcome 失败, and a key in this state flags the maze for reset and
     * changes to game state 1.
     */
    public static final byte STATE_ACTIVE = 1;
    public static final byte STATE_RESULT = 2;
    /**
     * buildResults reads state to choose between the congratulation and failure titles, so it must
     * hold the outcome before buildResults runs.
     */
    public byte state = STATE_WAIT;
    //进度发生变化
    private boolean exitPending = false;
    //定义透明背景图
    public Image transImage = null;

    //定义字体的高度
    private static final int fontHeight = GraphicsUtil.fontSmall.getHeight();

    //定义矩形框的x、y、宽和高
    private short panelX = 0;
    private short panelY = 0;
    private short panelWidth = 0;
    private short panelHeight = 0;
    //定义内部行宽
    private short innerWidth = 0;
    //定义行高
    private short rowHeight = 0;
    //定义结果数据
    private String[] resultLines = null;
    //当前是否是最后一个关卡
    public boolean lastLevel = false;
    //定义星星图
    private Image starImage = null;
    //定义星星图的宽
    private int starWidth = 0;
    //定义分数标签的宽
    private int scoreLabelWidth = 0;
    //定义星星的y
    private int starY = 0;
    //定义开始时间
    private long startTime = 0;
    //动画帧
    private Image winImage = null;
    //边框宽和高
    private int winWidth = 0;
    private int winHeight = 0;
    //边框x和y
    private int winX = 0;
    private int winY = 0;
    //定义缩进距离
    private int padX = 0;
    //标题和底部区域的高度
    private int headerHeight = 0;
    private int footerHeight = 0;
    /**
     * faceX/faceY anchor the win image and the sprite and face drawn over it; scoreY and timeY are
     * text tops centred in the header and footer bands.
     */
    private int faceX = 0;
    private int faceY = 0;
    private int scoreY = 0;
    private int timeY = 0;
    //定义精灵
    private AnimatedSprite ball = null;
    //表情图
    private Image faceImage = null;

    //定义构造方法
    public ScorePanel(GameManager gameManager, MazeScreen maze)
    {
        //初始化实例
        instance = this;
        //初始化GameManager
        this.game = gameManager;
        //对迷宫数据初始化
        this.maze = maze;
    }

    //加载资源
    public final void loadResources()
    {
        //加载透明背景
        if (transImage == null)
            transImage = GraphicsUtil.tryLoadImage("/ui/trans_blask.png");
        //加载星星
        if (starImage == null)
            starImage = GraphicsUtil.tryLoadImage("/ui/star.png");
        //加载胜利后动画帧
        if (winImage == null)
            winImage = GraphicsUtil.tryLoadImage("/resMaze/winAnim.png");
        //加载表情图片
        if (faceImage == null)
            faceImage = GraphicsUtil.tryLoadImage("/resMaze/winFace.png");
        //边框x和y
        panelX = 30;
        panelY = 30;
        // The panel is centred horizontally: 240 - 2*30 = 180 wide. Rows are 20 narrower, which
        // leaves a 10-pixel inset on each side.
        panelWidth = (short)(240 - (panelX << 1));
        innerWidth = (short)(panelWidth - 20);
        rowHeight = (short)(fontHeight + 10);
        // In the result view rows start 20 below panelY and step rowHeight + 10, so the last row
        // ends at 6*rowHeight + 70. The extra 90 leaves 20 below it as well. For example, a
        // 16-pixel font gives rowHeight 26 and a panel 246 tall.
        panelHeight = (short)(rowHeight*6 + 50 + 40);
        //对数据初始化
        if (resultLines == null)
        {
            // The array is allocated once and reused. paint reads slots 0 to 5, so buildResults
            // must fill them before the first paint.
            resultLines = new String[ 6 ];
        }
        //初始化星星的宽
        starWidth = starImage.getWidth() >> 1;
        //标签宽
        scoreLabelWidth = GraphicsUtil.fontSmall.stringWidth("评价：") + 10;
        //定义星星的y
        starY = GraphicsUtil.fontSmall.getHeight() - starImage.getHeight() >> 1;
        //缩进距离
        padX = 20;
        //标题和底部区域的高度
        headerHeight = GraphicsUtil.fontMedium.getHeight() + 50;
        footerHeight = GraphicsUtil.fontMedium.getHeight() + 30;
        //边框的长和宽
        winWidth = winImage.getWidth() + ( padX << 1);
        winHeight = winImage.getHeight() + headerHeight + footerHeight;
        //边框x和y
        winX = 240 - winWidth >> 1;
        // Shift binds looser than subtraction, so this is (320 - winHeight) / 2, which centres the
        // frame vertically just as winX does horizontally.
        winY = 320 - winHeight >> 1;
        faceX = winX + padX;
        faceY = winY + headerHeight;
        // Parsed as winY + (headerHeight - smallFontHeight) / 2, the top at which one small-font
        // line sits centred in the header band.
        scoreY = winY + ( headerHeight - GraphicsUtil.fontSmall.getHeight() >> 1);
        // Parsed as bottom edge - (footerHeight + smallFontHeight) / 2, which centres the prompt
        // line inside the footer band.
        timeY = winY + winHeight - ( footerHeight + GraphicsUtil.fontSmall.getHeight() >> 1);
    }

    //释放资源
    public final void releaseResources()
    {
        // faceImage is kept; loadResources reloads only the images that are null.
        transImage = null;
        starImage = null;
        winImage = null;
    }

    //显示
    public final void show()
    {
        // exitPending is set by continueAfterUpload and acted on here, so the state change happens in the show
        // cycle.
        if( exitPending )
        {
            game.changeState( ( byte )1, true );
            // The flag is cleared so that a later show on this panel does not switch state again.
            exitPending = false;
            return;
        }
        switch( state )
        {
            case STATE_WAIT:
            {
                // startTime is set by buildResults, so the three seconds count from when the
                // results were built. show only ever moves forward to STATE_RESULT.
                if( System.currentTimeMillis() - startTime >= 3000 )
                {
                    state = ScorePanel.STATE_RESULT;
                }
                break;
            }
        }
    }

    //绘制
    public final void paint( Graphics g )
    {
        //先绘制迷宫
        maze.paint( g );
        //根据状态判断
        switch( state )
        {
            case STATE_WAIT:
            {
                //绘制面板
                paintPanel( g );
                //绘制精灵
                if (ball != null)
                {
                    // update runs once per paint, so the sprite's animation advances at the paint
                    // rate.
                    ball.paint(g, faceX + 35, faceY + 98);
                    //更新动画帧
                    ball.update();
                }
                //绘制脸的表情
                g.drawImage(faceImage, faceX + 39, faceY + 33, Graphics.TOP | Graphics.LEFT);
                return;
            }
            // This state draws the same frame and text but no sprite or face.
            case STATE_ACTIVE:
            {
                //绘制面板
                paintPanel( g );
                break;
            }
            case STATE_RESULT:
            {
                //设置全屏剪切区域
                g.setClip(0, 0, 240, 320);
                g.setFont(GraphicsUtil.fontSmall);

                //绘制透明框的背景
                GraphicsUtil.drawTiledImage(g, transImage, panelX, panelY, panelWidth, panelHeight, 7);
                //行1
                //x轴坐标
                int currX = panelX + 10;
                //y轴坐标
                int currY = panelY + 20;

                //行间距
                int span = rowHeight + 10;
                //循环绘制行
                for( char i = 0; i < 6; i++,currY += span )
                {
                    //绘制内部区域
                    GraphicsUtil.drawTiledImage(g, transImage, currX, currY, innerWidth, rowHeight, 7);
                    //根据不同的行索引绘制不同的信息
                    switch (i)
                    {
                        // Rows 0, 4 and 5 hold the title, the next-stage note and the prompt,
                        // centred on x = 120, the middle of the screen.
                        case 0:
                            //结果信息
                        case 4:
                            //关卡信息
                        case 5:
                            //提示信息
                            GraphicsUtil.drawStringOutlined(g, resultLines[i], 120, currY + 5, Graphics.HCENTER | Graphics.TOP, -1, 0);
                            break;
                        // The time and score lines are left-aligned 5 pixels inside their row.
                        case 1:
                            //标签：时间
                        case 2:
                            //标签：得分
                            GraphicsUtil.drawStringOutlined(g, resultLines[i], currX + 5, currY + 5, Graphics.TOP | Graphics.LEFT, -1, 0);
                            break;
                        case 3:
                        {
                            //绘制标签
                            GraphicsUtil.drawStringOutlined(g, resultLines[i], currX + 5, currY + 5, Graphics.TOP | Graphics.LEFT, -1, 0);
                            //绘制星星
                            byte stars = GameManager.savedData[MazeScreen.currentStage - 1];
                            // The star count comes from the saved record for the current stage, at
                            // index stage - 1, so stage 1 reads slot 0.
                            drawStars(g, this, currX + 5, currY + 5, stars);
                            break;
                        }
                    }
                }
                return;
            }

        }
    }

    //绘制动画
    private void paintPanel( Graphics g )
    {
        // The frame uses only the first and last result lines, so buildResults must have filled
        // them before this view is painted.
        g.setClip( 0, 0, 240, 320 );
        //绘制边框
        GraphicsUtil.drawTiledImage( g, transImage, winX, winY, winWidth, winHeight, 7 );
        //绘制一次性动画
        g.drawImage( winImage, faceX, faceY, 20 );
        //绘制标题文本
        GraphicsUtil.drawStringOutlined( g, resultLines[0], 120, scoreY, Graphics.HCENTER | Graphics.TOP,
                -1, 0 );
        //绘制提示文本
        GraphicsUtil.drawStringOutlined( g, resultLines[resultLines.length - 1], 120, timeY, Graphics.HCENTER | Graphics.TOP,
                -1, 0 );
        //恢复剪切区域
        g.setClip( 0, 0, 240, 320 );
    }

    //按键事件
    public final void keyPressed( int key )
    {
        switch( state )
        {
            case STATE_WAIT:
            {
                // Any key skips the rest of the three-second wait.
                state = ScorePanel.STATE_RESULT;
                return;
            }
            case STATE_ACTIVE:
            {
                // Sets the maze's resetRequested flag, then changes to game state 1 passing false,
                // where the other transitions pass true.
                maze.resetRequested = true;
                game.changeState(( byte )1, false);
                break;
            }

            // Elapsed time is passed in whole seconds; for example, 65432 ms gives 65.
            case STATE_RESULT:
                //显示计分页面
                GameCanvas.overlay.setState( ( byte )3, (int)( maze.elapsedTime / 1000L ) );
                return;
        }
    }

    //上传对话结束后继续
    public final void continueAfterUpload( int keyCode )
    {
        //判断是否是最后一关
        if (lastLevel)
        {
            // On the final stage there is no advance: the game goes straight to state 4.
            game.changeState( ( byte )4, true );
            return;
        }

        //进入下一关
        if (++MazeScreen.currentStage > 20)
        {
            // Undoes the increment so currentStage never goes past 20, and returns without adding
            // the bonus or changing state.
            MazeScreen.currentStage--;
            return;
        }
        //累加得分
        MazeScreen.score += MazeScreen.timeBonus;
        //判断是否经过激活
        if( GameManager.unlockedLevels[ MazeScreen.currentStage - 1 ] )
        {
            //设置状态为退出状态
            exitPending = true;
            // With the new stage unlocked, the change to state 1 waits for the next show. For
            // example, finishing stage 5 makes currentStage 6 and checks unlockedLevels[5].
            return;
        }
        //变换到下一页面
        game.changeState( ( byte )4, true );
    }

    //构建结果数据
    public final void buildResults()
    {
        //初始化结果内容
        for( char i = 0; i < resultLines.length; i++ )
        {
            resultLines[ i ] = null;
        }
        //根据当前的情况构建结果数据
        switch( state )
        {
            // STATE_WAIT and STATE_RESULT both produce the congratulation title with the stage
            // number; STATE_ACTIVE produces the failure title.
            case STATE_WAIT:
            case STATE_RESULT:
                // textBuffer must be empty on entry. Every line built below clears it after
                // toString, and the stage-20 branch appends nothing, so each call leaves it empty.
                textBuffer.append( "恭喜！通过第" );
                textBuffer.append( MazeScreen.currentStage );
                textBuffer.append( "关" );
                break;
            case STATE_ACTIVE:
                textBuffer.append( "失败" );
                break;
        }
        //获取文本
        resultLines[ 0 ] = textBuffer.toString();
        //数据清零
        GraphicsUtil.clearBuffer( textBuffer );
        //拼接数据
        textBuffer.append( "时间：" );
        // Milliseconds are truncated to seconds; for example, 9999 gives 9.
        textBuffer.append( maze.elapsedTime / 1000L );
        textBuffer.append( "秒" );
        //获取时间
        resultLines[ 1 ] = textBuffer.toString();
        //数据清零
        GraphicsUtil.clearBuffer( textBuffer );
        //拼接数据
        textBuffer.append( "得分：" );
        // The score line shows this stage's time bonus, not the running total that
        // continueAfterUpload adds it to.
        textBuffer.append( MazeScreen.timeBonus );
        //获取得分
        resultLines[ 2 ] = textBuffer.toString();
        //数据清零
        GraphicsUtil.clearBuffer( textBuffer );
        //拼接数据
        textBuffer.append( "评价：" );
        //获取评价文本
        resultLines[ 3 ] = textBuffer.toString();
        //清空
        GraphicsUtil.clearBuffer( textBuffer );

        //判断当前关卡
        if( MazeScreen.currentStage == 20 )
        {
            // Stage 20 is the last. continueAfterUpload reads lastLevel and goes to state 4
            // instead of advancing.
            resultLines[ 4 ] = "最后一关";
            lastLevel = true;
        }
        else
        {
            textBuffer.append( "第" );
            // Announces the next stage; for example, stage 7 gives 第8关开启.
            textBuffer.append( MazeScreen.currentStage + 1 );
            textBuffer.append( "关开启" );
            //获取是否最后一关
            resultLines[ 4 ] = textBuffer.toString();
            //清空数据
            GraphicsUtil.clearBuffer( textBuffer );
            //不是最后一关
            lastLevel = false;
        }
        //根据是否最后一关构造精灵
        if( lastLevel )
        {
            //先判断精灵是否创建
            if( ball == null )
            {
                //创建球体精灵
                ball = new AnimatedSprite( "/resMaze/winBall.sprite", "/resMaze/winBall.png" );
            }
            else
            {
                //判断精灵类型
                if( !ball.resourceName.equals( "/resMaze/winBall.sprite" ) )
                {
                    //释放无用的精灵
                    ball.release();
                    //重新创建精灵
                    ball = new AnimatedSprite( "/resMaze/winBall.sprite", "/resMaze/winBall.png" );
                }
            }
        }
        else
        {
            //先判断精灵是否创建
            if( ball == null )
            {
                //创建球体精灵
                ball = new AnimatedSprite( "/resMaze/passBall.sprite", "/resMaze/passBall.png" );
            }
            else
            {
                //判断精灵类型
                if( !ball.resourceName.equals( "/resMaze/passBall.sprite" ) )
                {
                    //释放无用的精灵
                    ball.release();
                    //重新创建精灵
                    ball = new AnimatedSprite( "/resMaze/passBall.sprite", "/resMaze/passBall.png" );
                }
            }
        }
        //设置动画帧
        ball.setSequence( 0 );

        //设置结束提示文本
        resultLines[ 5 ] = "按任意键继续";
        //设置开始时间
        startTime = System.currentTimeMillis();
    }

    //绘制评价星星
    private void drawStars(Graphics g, ScorePanel scorePanel, int x, int y, byte stars) {
        //星星的起始坐标
        int starX = x + scorePanel.scoreLabelWidth;
        // starY centres the star vertically in the text line, and starX starts just right of the
        // label width measured in loadResources.
        int starTop = y + scorePanel.starY;
        //循环画星星
        for (int n = 0; n < 3; n++) {
            //超出评价星数的显示图片右半部分
            int drawX;
            // Each star shows half of the image. Earned stars show the left half; the rest shift
            // left by starWidth so the clip shows the right half. With stars = 2 there are two
            // left halves and one right half.
            if (n >= stars) {
                drawX = starX - scorePanel.starWidth;
            } else {
                drawX = starX;
            }
            //设置裁减区域
            g.setClip(starX, starTop, scorePanel.starWidth, scorePanel.starImage.getHeight());
            g.drawImage(scorePanel.starImage, drawX, starTop, Graphics.TOP | Graphics.LEFT);
            // Cells step by half the image width plus a 5-pixel gap.
            starX += scorePanel.starWidth + 5;
        }
        // Restores the full-screen clip for the rows drawn after the stars.
        g.setClip(0, 0, 240, 320);
    }

    //goBack
    public void goBack()
    {
    }
}
