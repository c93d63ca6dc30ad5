/*
 * Draws a tool picker as a grid of 4 columns by 2 rows of 60-pixel cells starting at (60, 90), one
 * cell per drawing tool. onClick maps a tap inside the grid to a cell index, row * 4 + column, and
 * stores it as currentPaintTool. draw highlights that cell and labels every cell with one
 * character. createCurAction builds a new action of the chosen kind at a start point with the
 * given size and color.
 */
package com.seldavo.limnernotes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;

/**
 * 画图板工具面板
 *
 */
class PatternPanel extends ToolsPanel {

	/**
	 * Each value equals a cell index, toolsWidthNum * row + column, so PANEL_FILLRECT (4) is the
	 * first cell of the second row.
	 */
	public static final int PANEL_PATH = 0;
	public static final int PANEL_LINE = 1;
	public static final int PANEL_RECT = 2;
	public static final int PANEL_CIRCLE = 3;
	public static final int PANEL_FILLRECT = 4;
	public static final int PANEL_FILLCIRCLE = 5;
	public static final int PANEL_ERASER = 6;
	public static final int PANEL_TEXT = 7;
	
	private int currentPaintTool = 0;//0代表笔，如果有多个画图工具，就要作为游标，动态的记录当前的工具
	
	private int toolsX = 60;
	private int toolsY = 90;
	private int toolsSide = 60;
	private int toolsHeightNum = 2;
	private int toolsWidthNum = 4;
	
	private int selectedCellColor = 0xFFADDCCE;

	public int getCurrentPaintTool() {
		return currentPaintTool;
	}
	
	public Action2 createCurAction(float x, float y, int size, int color) {
		Action2 action;
		switch (currentPaintTool) {
		// Case numbers match the PANEL constants; any index without a case yields null.
		case 0:
			action = new MyPath2(x, y, size, color);
			break;
		case 1:
			action = new MyLine2(x, y, size, color);
			break;
		case 2:
			action = new MyRect2(x, y, size, color);
			break;
		case 3:
			action = new MyCircle2(x, y, size, color);
			break;
		case 4:
			action = new MyFillRect2(x, y, size, color);
			break;
		case 5:
			action = new MyFillCircle2(x, y, size, color);
			break;
		case 6:
			action = new MyEraser2(x, y, size, color);
			break;
		case 7:
			// A text action takes only the start point and color; size is not passed.
			action = new MyText2(x, y, color);
			break;
		default:
			action = null;
			break;
		}
		return action;
	}
	
	@Override
	public void draw(Canvas canvas) {
		
		// Fills the whole grid white first, here from (60, 90) to (300, 210).
		this.fillCellBgColor(canvas, toolsX, toolsY, toolsX + toolsSide * toolsWidthNum, toolsY + toolsSide * toolsHeightNum, 0xFFFFFFFF);
		
		Paint paintShape = new Paint();
		paintShape.setAntiAlias(true);
		paintShape.setColor(0xFF000000);
		paintShape.setStyle(Style.STROKE);
		paintShape.setStrokeWidth(2);
		
		int shaX;
		int shaY;
		int shaBX;
		int shaBY;
		int paintTool;
		for (int i = 0; i < toolsWidthNum; i++) {
			for (int j = 0; j < toolsHeightNum; j++) {
				shaX = toolsX + toolsSide * i;
				shaY = toolsY + toolsSide * j;
				shaBX = toolsX + toolsSide * (i + 1);
				shaBY = toolsY + toolsSide * (j + 1);
				
				// The selected cell gets a black outline, then a fill inset by 2 pixels in
				// selectedCellColor; the paint is reset to black stroke so later cells draw as
				// plain outlines.
				if ((paintTool = toolsWidthNum * j + i) == currentPaintTool) {
					canvas.drawRect(shaX, shaY, shaBX, shaBY, paintShape);
					paintShape.setColor(selectedCellColor);
					paintShape.setStyle(Style.FILL);
					canvas.drawRect(shaX + 2, shaY + 2, shaBX - 2, shaBY - 2, paintShape);
					paintShape.setColor(0xFF000000);
					paintShape.setStyle(Style.STROKE);
				} else {
					canvas.drawRect(shaX, shaY, shaBX, shaBY, paintShape);
                    drawToolsText(canvas, shaX, shaY, shaBX, shaBY, paintTool);
					// continue skips the label call below, so each cell is labeled exactly once in
					// either branch.
					continue;
				}

                drawToolsText(canvas, shaX, shaY, shaBX, shaBY, paintTool);
			}
		}

	}
	
	@Override
	public boolean onClick(float pointX, float pointY) {
		// Bounds are strict, so taps exactly on the outer edge are ignored. Example: tap (190,
		// 160) gives tx = 130 / 60 = 2 and ty = 70 / 60 = 1, so the tool is 4 * 1 + 2 = 6, the
		// eraser.
		if (pointX > toolsX && pointY > toolsY && pointX < toolsX + toolsSide * toolsWidthNum && pointY < toolsY + toolsSide * toolsHeightNum) {
			int tx = (int) ((pointX - toolsX) / toolsSide);
			int ty = (int) ((pointY - toolsY) / toolsSide);
			currentPaintTool = toolsWidthNum * ty + tx;
			return true;
		} else {
			return false;
		}
	}

    private void drawToolsText(Canvas canvas, int shaX, int shaY, int shaBX, int shaBY, int paintTool) {
        String cellStr = null;
        switch (paintTool) {
            case 0:
                cellStr = "铅";
                break;
            case 1:
                cellStr = "直";
                break;
            case 2:
                cellStr = "方";
                break;
            case 3:
                cellStr = "圆";
                break;
            case 4:
                cellStr = "块";
                break;
            case 5:
                cellStr = "饼";
                break;
            case 6:
                cellStr = "橡";
                break;
            case 7:
                cellStr = "文";
                break;
            default:
                // An index with no label leaves the cell without text.
                return;
        }
        drawCellText(canvas, shaX, shaY, shaBX, shaBY, cellStr);
    }

}
