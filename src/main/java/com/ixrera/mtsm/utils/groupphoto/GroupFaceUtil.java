/*
 * Draws up to nine member avatars as 40dp tiles on a square light-grey bitmap. A single avatar
 * gets one column, two to four get two columns, and five to nine get three. The block of rows is
 * centred vertically and a short last row is centred horizontally.
 */
package com.ixrera.mtsm.utils.groupphoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

/**
 * 群组头像：把成员头像拼成一张九宫格图片
 */
public class GroupFaceUtil {

	/**
	 * @param padding 头像之间的间隔(dp)
	 * @param bitmaps 成员头像，最多取前9个
	 */
	public static Bitmap createGroupFace(int padding, Context context, Bitmap[] bitmaps) {
		int count = Math.min(bitmaps.length, 9);
		// An empty array gives count 0 and one column, which produces a padded one-tile square
		// with nothing drawn on it.
		int columns = count <= 1 ? 1 : (count <= 4 ? 2 : 3);
		int rows = (count + columns - 1) / columns;
		float density = context.getResources().getDisplayMetrics().density;
		int gap = (int) (padding * density);
		int tile = (int) (40 * density);
		// The square fits the column count; e.g. with density 2 and padding 2, gap is 4 and tile
		// is 80, so three columns give 3*80 + 4*4 = 256 px.
		int side = columns * tile + (columns + 1) * gap;
		Bitmap face = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(face);
		canvas.drawColor(Color.LTGRAY);
		// 行数少于列数时垂直居中
		int top = (side - rows * tile - (rows - 1) * gap) / 2;
		for (int i = 0; i < count; i++) {
			int row = i / columns;
			int column = i % columns;
			// 最后一行不满时水平居中
			int inRow = Math.min(columns, count - row * columns);
			// With the numbers above and five avatars, the second row holds two tiles, so left =
			// (256 - 160 - 4) / 2 = 46.
			int left = (side - inRow * tile - (inRow - 1) * gap) / 2;
			int x = left + column * (tile + gap);
			int y = top + row * (tile + gap);
			// The null source rect scales each whole avatar into its tile.
			canvas.drawBitmap(bitmaps[i], null, new Rect(x, y, x + tile, y + tile), null);
		}
		return face;
	}
}
