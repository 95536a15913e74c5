package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphicsUtil {
	
	/**菜单图*/
    public static Image menuImage;
    //菜单宽和高
    public static int menuWidth;
    public static int menuRowHeight;
    /**命令栏图*/
    public static Image commandImage;
    //命令栏宽和高
    public static int commandWidth;
    public static int commandRowHeight;
    /**背景图*/
    public static Image backImage;
    /**云图*/
    public static Image cloudImage;
    
    
    static {
        // Loaded once, when the class is first used.
        loadImages();
    }

    private static void loadImages() {
    	//背景图片
        backImage = ImageUtil.loadImage("/back/back.png");
        //云图
        cloudImage = ImageUtil.loadImage("/back/cloud.png");
        //取得菜单边框
        menuImage = ImageUtil.loadImage("/main/menu.png");
        menuWidth = menuImage.getWidth();
        // The menu sheet is 10 equal rows and the command sheet is 7.
        menuRowHeight = menuImage.getHeight() / 10;
        //命令栏边框
        commandImage = ImageUtil.loadImage("/main/command.png");
        commandWidth = commandImage.getWidth();
        commandRowHeight = commandImage.getHeight() / 7;
    }

    public static void drawBackground(Graphics g) {
    	//画背景图
    	GraphicsUtil.drawScrolledBackground(g, 0, 20);
    }

    /**
     * @param g:画布
     * @param dy：背景图绘图的y偏移（单位：像素）
     * @param cloudY：云图绘图的y偏移（单位：像素）
     */
    public static void drawScrolledBackground(Graphics g, int dy, int cloudY) {
    	//设置颜色
        g.setColor(0x48c9ec);
        g.fillRect(0, 0, 240, 320);
        //背景图位置
        g.drawImage(backImage, 0, 320 - backImage.getHeight() + dy, Graphics.TOP | Graphics.LEFT);
        //云的位置
        g.drawImage(cloudImage, 120, cloudY % cloudImage.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
        // The cloud's bottom sits at cloudY modulo its height. From one image height on, a second
        // copy is hung below the same point so the tile repeats. With height 100 and cloudY 250,
        // one copy ends at 50 and the next starts at 50.
        if (cloudY >= cloudImage.getHeight()) {
            g.drawImage(cloudImage, 120, cloudY % cloudImage.getHeight(), Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * 往（x,y）处画指定的菜单边框
     * @param x：图片左顶点坐标x
     * @param y：图片左顶点坐标y
     * @param index：图像在精灵表中的行号
     */
    public static void drawMenuItem(Graphics g, int x, int y, int index) {
        drawImageRegion(g, menuImage, 0, index * menuRowHeight, menuWidth, menuRowHeight, x, y);
    }
    
    /**
     * 画命令栏
     * @param rowLeft：命令栏左边行号
     * @param rowRight：命令栏右边行号
     */
    public static void drawCommands(Graphics g, int rowLeft, int rowRight) {
        // The centre slot is passed -1, so only the left and right commands are drawn.
        drawCommandRow(g, rowLeft, -1, rowRight);
    }
    
    /**
     *  画所有的命令栏，行号小于0的不画
     * @param rowLeft：命令栏左边行号
     * @param rowCenter：命令栏中间行号
     * @param rowRight：命令栏右边行号
     */
    private static void drawCommandRow(Graphics g, int rowLeft, int rowCenter, int rowRight) {
        if (rowLeft >= 0) {
            drawImageRegion(g, commandImage, 0, rowLeft * commandRowHeight, commandWidth, commandRowHeight, 0, 320 - commandRowHeight);
        }
        if (rowCenter >= 0) {
            // The shift binds looser than the minus, so this is (240 - commandWidth) / 2, which
            // centres the bar.
            drawImageRegion(g, commandImage, 0, rowCenter * commandRowHeight, commandWidth, commandRowHeight, 240 - commandWidth >> 1, 320 - commandRowHeight);
        }
        if (rowRight >= 0) {
            drawImageRegion(g, commandImage, 0, rowRight * commandRowHeight, commandWidth, commandRowHeight, 240 - commandWidth, 320 - commandRowHeight);
        }
    }

    /**
     *  画数字
     * @param numImage：数字的图像（包含从0到9的图像）的表
     * @param num：要画的数字串
     * @param x：开始绘画的横坐标
     * @param y：开始绘画的纵坐标
     */
    public static void drawNumber(Graphics g, Image numImage, String num, int x, int y) {
        for (int i = 0; i < num.length(); i++) {
            // Only '0' to '9' are valid: char - 48 gives the column in a ten-column strip. Any
            // other character reads outside the strip.
            drawImageRegion(g, numImage, (num.charAt(i) - 48) * numImage.getWidth() / 10, 0, numImage.getWidth() / 10, numImage.getHeight(), x + i * numImage.getWidth() / 10, y);
        }
    }

    /**
     * 画图像的一部分
     * @param src：要画的图
     * @param x1：图像内切割出绘画区域的横坐标
     * @param y1：图像内切割出绘画区域的纵坐标
     * @param width：切割出的绘画区域的宽度
     * @param height：切割出的绘画区域的高度
     * @param x：绘画开始的横坐标
     * @param y：绘画开始的的纵坐标
     */
    public static void drawImageRegion(Graphics g, Image src, int x1, int y1, int width, int height, int x, int y) {
        // Clips to the target rectangle and offsets the whole image so only the chosen region
        // shows. The clip is then reset to the full 240x320 screen, so any clip the caller had set
        // is lost.
        g.setClip(x, y, width, height);
        g.drawImage(src, x - x1, y - y1, Graphics.LEFT | Graphics.TOP);
        g.setClip(0, 0, 240, 320);
    }
}
