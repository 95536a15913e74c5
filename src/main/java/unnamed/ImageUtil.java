/*
 * Static helpers: image loading that returns null on failure, non-negative random numbers from
 * GameState.random, rectangle overlap with edges included, and line wrapping by pixel width
 * measured with Fonts.font.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ImageUtil
{
	public static Image loadImage(String filename)
	{
		Image img = null;
		try
		{
			img = Image.createImage(filename);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return img;
	}

	public static int randomInt(int range)
	{
		// The unsigned shift clears the sign bit, so the result lies in 0 to range minus 1; a
		// range of 0 throws ArithmeticException.
		return (GameState.random.nextInt() >>> 1) % range;
	}

	public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
	{
		if (x1 <= x2 + w2 && x2 <= x1 + w1)
		{
			if (y1 <= y2 + h2 && y2 <= y1 + h1)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		return false;
	}

	public static String[] wrapText(String msg, int maxWidth)
	{
		int startIndex = 0;
		int endIndex = 0;
		int curWidth = 0;
		int curChar = 0;
		Vector vecText = new Vector(20);
		for (int i = 0; i < msg.length(); i++)
		{
			curChar = Fonts.font.charWidth(msg.charAt(i));
			if (msg.charAt(i) == '\n')
			{
				endIndex = i;
				vecText.addElement(new String(msg.substring(startIndex, endIndex)));

				// The next piece starts at the newline itself; the loop at the end removes that
				// leading newline from every piece but the last.
				startIndex = i;
				curWidth = curChar = 0;
			}
			else
			{
				curWidth += curChar;
				if (curWidth >= maxWidth)
				{
					// When the width is reached, a character in this first set is pushed onto the
					// current line by moving past it, while a previous character in the second set
					// moves down to the next line.
					if ("\uff0c\u3002\uff1f\uff01\u3001\uff1a\uff1b\u2019\u201d\u300b\uff09\u3011},.?!>".indexOf(msg.charAt(i)) >= 0)
					{
						if (i < msg.length())
						{
							i++;
						}
					}
					else if (i - 1 >= 0 && "\u201c\u2018\u300a\uff08\u3010{<".indexOf(msg.charAt(i - 1)) >= 0)
					{
						i--;
						curChar = Fonts.font.charWidth(msg.charAt(i));
					}

					endIndex = i;
					vecText.addElement(new String(msg.substring(startIndex, endIndex)));

					startIndex = i;
					curWidth = curChar;
				}
			}
		}

		// Whatever follows the last break becomes the final piece, minus a leading newline.
		if (endIndex < msg.length())
		{
			if (msg.charAt(endIndex) == '\n')
			{
				endIndex++;
			}
			vecText.addElement(new String(msg.substring(endIndex, msg.length())));
		}

		String[] strText = new String[vecText.size()];
		for (int i = 0; i < vecText.size(); i++)
		{
			strText[i] = (String)vecText.elementAt(i);
			if (i != vecText.size() - 1 && !strText[i].equals(""))
			{
				if (strText[i].charAt(0) == '\n')
				{
					strText[i] = strText[i].substring(1, strText[i].length());
				}
			}
		}

		return strText;
	}
}
