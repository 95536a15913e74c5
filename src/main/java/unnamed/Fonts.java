/*
 * Creates one small plain system font at class load.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class Fonts
{
	public static Font font;

	// 静态初始化
	static
	{
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	}
}
