/*
 * Models one grid cell's optional pickup: the two-argument constructor gives a 5% chance of a
 * kind, drawn from weight tables chosen by GameState.scrollTotal, and item kinds 7 to 10 fall back
 * to a plain coin if fewer than 300 progress units have passed since the last item. Each tick,
 * update advances the animation and makes kinds 2 and 3 drift. chase pulls the pickup toward a
 * target, and checkHit applies its effect to GameState. Position comes from column, row,
 * per-instance offsets and GameCanvas.scrollY. All instances share the static images.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Coin
{

	/**
	 * Grid cell; getX and getY turn these into 29-pixel cells, with columns from x 4 and rows
	 * counted upward from y 320.
	 */
	private int column, row;
	private int width, height;

	// 0-5 = 动画金币(2,3 左右移动), 6-10 = 静态道具, -1 = 不显示
	public int kind;
	/**
	 * 0 moves left and 1 moves right; only kinds 2 and 3 read it.
	 */
	private int direction;
	/**
	 * Pixel shifts from the drift and from chase, added to the cell position.
	 */
	private int offsetX, offsetY;
	/**
	 * Row of frameSequences and index within it; sequence 1 is set only when a coin is collected.
	 */
	private int sequence, frame;
	/**
	 * Loaded once, by the first two-argument construction, so paint on a default-constructed
	 * instance relies on that having happened.
	 */
	public static Image[] images;
	// 金币动画帧
	public static int[][] frameSequences = {
	{5, 4, 3, 2, 1, 0}, {6, 6}
	};
	// 东西出现频率
	public static final int[][] spawnWeights = {
	{43, 33, 0, 0, 0, 0, 12, 3, 3, 3, 3}, {24, 19, 19, 14, 0, 0, 12, 3, 3, 3, 3}
	};
	/**
	 * Indexes that randomDrop returns as GameState.propId; each row sums to 100.
	 */
	public static final int[][] dropWeights = {
	{11, 11, 11, 11, 11, 11, 10, 24}, {12, 13, 12, 13, 13, 13, 0, 24}
	};

	/**
	 * Leaves every field at its default, so kind is 0 with zero size.
	 */
	public Coin()
	{

	}

	public Coin(final int column, final int row)
	{
		this.column = column;
		this.row = row;

		if (images == null)
		{
			images = new Image[12];
			// Files gold0 to gold10 fill slots 0 to 10, one per kind.
			for (int i = 0; i < 11; i++)
			{
				images[i] = ImageUtil.loadImage("/main/gold" + i + ".png");
			}
		}

		// 暂时不可显示
		kind = -1;
		// 出现机率
		// Only 5% of cells get anything.
		if (ImageUtil.randomInt(100) < 5)
		{
			// The kind is decided here once; randomKind always picks one, since each weight row
			// sums to 100.
			kind = randomKind();
			switch (kind)
			{
			// 左右漂移
				case 2:
				case 3:
					direction = ImageUtil.randomInt(2);
					break;
				// 道具出现间隔不足时换成普通金币
				case 7:
				case 8:
				case 9:
				case 10:
					// Example: progress 1000 and last item at 800 gives 200, below 300, so the
					// item becomes coin kind 0.
					if (GameState.progress - GameState.lastItemProgress < 300)
					{
						kind = 0;
						break;
					}
					else
					{
						// Recording the accepted item restarts the 300-unit gap for the next one.
						GameState.lastItemProgress = GameState.progress;
					}
					break;
			}
		}
		// Hidden pickups keep zero size.
		if (kind >= 0)
		{
			updateSize();
		}
	}

	private void updateSize()
	{
		// 记录金币图片的宽高
		if (kind <= 5)
		{
			// Coin images are strips of 7 equal frames; paint picks one by multiplying the frame
			// number by this width.
			width = images[kind].getWidth() / 7;
			height = images[kind].getHeight();
		}
		else
		{
			width = images[kind].getWidth();
			height = images[kind].getHeight();
		}
	}

	public final void paint(final Graphics g)
	{
		switch (kind)
		{
			case -1:
				return;
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				// With flagB, kinds 0 and 1 use image 0, and kinds 2 and 3 use image 2, at the
				// fixed 29 by 28 size from getWidth and getHeight; kinds 4 and 5 reach the break
				// and draw nothing.
				if (GameState.flagB)
				{
					if (kind <= 1)
					{
						GraphicsUtil.drawImageRegion(g, images[0], frameSequences[sequence][frame] * getWidth(), 0, getWidth(), getHeight(), getX(), getY());
						return;
					}
					else if (kind <= 3)
					{
						GraphicsUtil.drawImageRegion(g, images[2], frameSequences[sequence][frame] * getWidth(), 0, getWidth(), getHeight(), getX(), getY());
						return;
					}
					break;
				}
				if (GameState.flagD)
				{
					// With flagD, even kinds draw with image 4 and odd kinds with image 5.
					GraphicsUtil.drawImageRegion(g, images[kind % 2 == 0 ? 4 : 5], frameSequences[sequence][frame] * width, 0, width, height, getX(), getY());
				}
				else
				{
					GraphicsUtil.drawImageRegion(g, images[kind], frameSequences[sequence][frame] * width, 0, width, height, getX(), getY());
				}
				return;
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
				g.drawImage(images[kind], getX(), getY(), Graphics.TOP | Graphics.LEFT);
		}
	}

	public final void update()
	{
		switch (kind)
		{
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				if (++frame >= frameSequences[sequence].length)
				{
					frame = 0;
				}
				// The collect sequence lasts one tick: the next update hides the coin.
				if (sequence == 1)
				{
					kind = -1;
				}
		}

		// Kinds 2 and 3 drift 3 px per update: direction 0 moves left, 1 moves right. Direction
		// flips at x 0, at 240 minus the width, or before overlapping another visible item in the
		// row.
		if (kind == 2 || kind == 3)
		{
			if (direction == 0)
			{
				if (getX() - 3 < 0)
				{
					direction = 1;
					return;
				}
				// Drift is blocked by any visible pickup in the same row, tested at the position
				// one step ahead.
				for (int i = 0; i < GameState.canvas.tiles[row].length; i++)
				{
					if (i != column && GameState.canvas.tiles[row][i] != null)
					{
						if (GameState.canvas.tiles[row][i].kind != -1)
						{
							if (ImageUtil.rectsOverlap(getX() - 3, getY(), getWidth(), getHeight(),
														GameState.canvas.tiles[row][i].getX(), GameState.canvas.tiles[row][i].getY(),
														GameState.canvas.tiles[row][i].getWidth(), GameState.canvas.tiles[row][i].getHeight()))
							{
								direction = 1;
								return;
							}
						}
					}
				}
				offsetX -= 3;
			}
			else
			{
				if (getX() + 3 > 240 - getWidth())
				{
					direction = 0;
					return;
				}
				for (int i = 0; i < GameState.canvas.tiles[row].length; i++)
				{
					if (i != column && GameState.canvas.tiles[row][i] != null)
					{
						if (GameState.canvas.tiles[row][i].kind != -1)
						{
							if (ImageUtil.rectsOverlap(getX() + 3, getY(), getWidth(), getHeight(),
														GameState.canvas.tiles[row][i].getX(), GameState.canvas.tiles[row][i].getY(),
														GameState.canvas.tiles[row][i].getWidth(), GameState.canvas.tiles[row][i].getHeight()))
							{
								direction = 0;
								return;
							}
						}
					}
				}
				offsetX += 3;
			}
		}
	}

	/**
	 * Moves toward a point half the target height above the target's top-left y, at its centre x.
	 * Horizontal step is 720 divided by the distance, capped at that distance. For example, 60 px
	 * gives 12 and 10 px gives 10, so nearer coins move faster without overshooting. Vertically it
	 * moves only upward, with 960 in place of 720. Hidden pickups and kinds 7 and above never
	 * move.
	 */
	public final void chase(final int targetX, final int targetY, final int targetWidth, final int targetHeight)
	{
		if (kind == -1)
		{
			return;
		}
		if (kind >= 7)
		{
			return;
		}
		final int cx = targetX + targetWidth / 2;
		final int cy = targetY - targetHeight / 2;
		final int owncx = getX() + getWidth() / 2;
		final int owncy = getY() + getHeight() / 2;
		final int stepX = cx - owncx;
		final int stepY = cy - owncy;
		if (stepY >= targetY - targetHeight)
		{
			return;
		}
		int step = 0;
		if (stepX > 0)
		{
			step = 720 / stepX;
			if (step > stepX)
			{
				step = stepX;
			}
			offsetX += step;
		}
		else if (stepX < 0)
		{
			step = -720 / stepX;
			if (step > -stepX)
			{
				step = -stepX;
			}
			offsetX -= step;
		}
		if (stepY < 0)
		{
			step = -960 / stepY;
			if (step > -stepY)
			{
				step = -stepY;
			}
			offsetY -= step;
		}
	}

	public final boolean checkHit(final int targetX, final int targetY, final int targetWidth, final int targetHeight)
	{
		if (kind == -1)
		{
			return false;
		}

		// Edges that only touch still count as a hit.
		final boolean hit = ImageUtil.rectsOverlap(targetX, targetY, targetWidth, targetHeight, getX(), getY(), getWidth(), getHeight());
		if (hit)
		{
			switch (kind)
			{
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
					// A collected coin keeps its kind until update hides it. coinCount counts only
					// without flagD.
					setAnimation(1);
					if (!GameState.flagD)
					{
						GameState.coinCount++;
					}
					break;
				// Kinds 6 and 9 grant a random prop unless one is in use; either way the pickup
				// disappears.
				case 6:
					if (!GameState.propInUse)
					{
						GameState.hasProp = true;
						GameState.propId = randomDrop();
					}
					kind = -1;
					break;
				case 7:
					GameState.grabbed = true;
					kind = -1;
					break;
				case 8:
					// Kind 8 turns into a visible coin kind 0, which a later hit collects.
					kind = 0;
					updateSize();
					break;
				case 9:
					if (!GameState.propInUse)
					{
						GameState.hasProp = true;
						GameState.propId = randomDrop();
					}
					kind = -1;
					break;
				case 10:
					GameState.released = true;
					kind = -1;
			}
		}
		return hit;
	}

	private void setAnimation(final int sequence)
	{
		// Out-of-range sequences are ignored, leaving the animation as is.
		if (sequence < frameSequences.length)
		{
			this.sequence = sequence;
			frame = 0;
		}
	}

	private int getX()
	{
		// Centres the image in its column; for example, column 2 with width 21 gives 4 + 58 + 4 =
		// 66.
		return 4 + column * 29 + (29 - getWidth()) / 2 + offsetX;
	}

	public final int getY()
	{
		return 320 - row * 29 + (29 - getHeight()) / 2 + offsetY + GameCanvas.scrollY;
	}

	// 获取图像的宽高
	private int getWidth()
	{
		// Under flagB, coin kinds report 29 by 28, matching the region paint draws.
		return GameState.flagB && kind <= 5 ? 29 : width;
	}

	private int getHeight()
	{
		return GameState.flagB && kind <= 5 ? 28 : height;
	}

	/**
	 * Only the cell changes; drift and chase offsets are kept.
	 */
	public final void setPosition(final int column, final int row)
	{
		this.column = column;
		this.row = row;
	}

	private static int randomKind()
	{
		int total = 0;
		final int r = ImageUtil.randomInt(100);
		int k = 0;
		int i = 0;
		// Row 0 is used for scrollTotal%5000 up to 4000, otherwise row 1, the only row with drifting
		// kinds 2 and 3. Each row sums to 100, so a kind is always chosen.
		k = GameState.scrollTotal % 5000 <= 4000 ? 0 : 1;
		// Cumulative weights; for example, r = 50 on row 0 passes 43 and falls below 76, giving
		// kind 1.
		for (i = 0; i < spawnWeights[k].length; i++)
		{
			total += spawnWeights[k][i];
			if (r < total)
			{
				return i;
			}
		}
		return -1;
	}

	private static int randomDrop()
	{
		int total = 0;
		final int r = ImageUtil.randomInt(100);
		int k = 0;
		int i = 0;
		k = GameState.scrollTotal % 5000 <= 4000 ? 0 : 1;
		for (i = 0; i < dropWeights[k].length; i++)
		{
			total += dropWeights[k][i];
			if (r < total)
			{
				return i;
			}
		}
		// Reached only if the weights summed below 100.
		return 0;
	}
}
