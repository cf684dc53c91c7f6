package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Intro text that scrolls up one pixel per show call through a window centred on the screen, then
 * switches to state 4; key -6 skips it.
 */
public final class OptionsScreen implements Screen
{
	 
	//定义所属的GameManager对象 
	private GameManager game = null;
	//定义故事情节的文本
	private final String[] introLines = { 
		"团子被诡异力量拖入迷宫，你能帮它找到出口安全离开么？" };
	
	//定义左右缩进尺寸
	private int marginX = 0;
	//定义y方向滚动尺寸
	private int scrollY = 0;
	//显示剪切区域的宽和高
	private int textWidth = 0;
	/**
	 * Window width is 240 - 2 * 20 = 200 pixels.
	 */
	private int textHeight = 0;
	//定义拆分文本间距
	private int padding = 0;
	//存储单个句子的Vector
	private Vector lines = new Vector();
	//剪切区域的原点
	private int clipX = 0;
	private int clipY = 0;
	//滚动结束标记，为0时切换场景
	private int scrollRemaining = 110;
	
	//定义构造方法
	public OptionsScreen( GameManager gameManager )
	{
		//初始化数据
		game = gameManager;
		
		//计算左右缩进尺寸
		marginX = 20;
		//y方向的间距
		padding = 5;
		//定义显示剪切区域的宽和高
		textWidth = 240 - ( marginX << 1 );
		// Room for three lines plus padding above and below, e.g. 14-pixel font gives 42 + 10 =
		// 52.
		textHeight = GraphicsUtil.fontSmall.getHeight() * 3 + ( padding << 1 );
		
		//设置剪切区域的原点
		clipX = marginX;
		// Centres the window on y = 160, half the 320-pixel screen height; scrolling starts just
		// below it.
		clipY = 160 - ( textHeight >> 1 );
		//y方向偏移
		scrollY = clipY + textHeight;
		
		//调用布局行的方法
		layoutLines();
	}
	
	//定义方法将文本拆分若干个段落
	private void layoutLines()
	{
		//遍历所有故事文本
		for( int i = 0; i < introLines.length; i++ )
		{
			//拆分文本内容
			GraphicsUtil.splitText( introLines[ i ], lines, textWidth, GraphicsUtil.fontSmall, false );
		}
	}
	
	//定义方法刷新数据
	public void show()
	{
		//如果scroll为0变换场景
		if( scrollRemaining == 0 )
		{
			//进行场景的改变
			game.changeState( ( byte )4, true );
		}
		//反之，就滚动
		else
		{
			//修改y方向偏移
			scrollY--;
		}
	}
	
	//定义方法进行绘制
	public void paint( Graphics g )
	{
		//设置全屏剪切区域
		g.setClip( 0, 0, 240, 320 );
		//设置填充区域的背景颜色
		GraphicsUtil.fillRectColor( g, 0, 0, 240, 320, 0x0000 );
		
		//文本行的高度
		int lineHeight = GraphicsUtil.fontSmall.getHeight();
		//每个句子之间的跨度
		int lineSpanY = lineHeight + ( padding << 1 );
		//循环个数，文本行的长度
		int loopLength = lines.size();
		//结束y方向记录的跨度
		int finishY = clipY + textHeight;
		
		//剪切显示区域
		g.setClip( clipX, clipY, textWidth, textHeight );
		
		//设置字体的样式
		g.setFont( GraphicsUtil.fontSmall);
		//设置字体的颜色
		g.setColor( -1 );
		
		//临时变量记录
		int lineY = scrollY;
		//遍历循环
		for( int i = 0; i < loopLength; i++ )
		{
			//该行在显示区域之上，跳过
			if( lineY + lineHeight <= clipY )
			{
				//增加lineY的跨度值
				lineY += lineSpanY;
				// Lines above the window are skipped but still advance lineY, so later lines stay in
				// position.
				continue;
			}
			
			//在相应的区域绘制文本
			g.drawString( ( String )lines.elementAt( i ), marginX, lineY, 0 );
			//绘制完成一个文本行信息
			lineY += lineSpanY;
			
			//判断退出循环
			if( lineY >= finishY )
			{
				//跳出循环
				break;
			}
		}
		
		//判定该页内容已经显示完成
		if( lineY <= clipY )
		{
			// lineY ends at or above the window top only when every line has scrolled past, which ends
			// the screen on the next show.
			scrollRemaining = 0;
		}
	}
	
	//定义方法处理键盘事件
	public void keyPressed( int key )
	{
		//进行处理
		switch( key )
		{
			//执行退出命令
			case -6:
				//显示页面变换
				game.changeState( ( byte )4, true );
				//结束跳出
				break;
		}
	}

	//实现这个方法
	public void goBack()
	{
		
	}
}
