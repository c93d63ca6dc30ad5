/*
 * Draws a colour chooser: a large swatch showing the current colour beside a 5-by-2 grid of ten
 * preset colours, and maps a tap on the grid to the cell whose colour becomes current. Each preset
 * is shown and stored with its alpha replaced by 143, so chosen colours are translucent.
 */
package com.seldavo.limnernotes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * 工具面板类，直接继承ToolsPanel，只需重写ToolsPanel中的draw和onClick方法
 */
class ColorPalette extends ToolsPanel{

    /**
     * Indexed row by row: the cell in column i, row j takes COLOR[i + 5*j].
     */
    private static final int[] COLOR=new int[]{0xff8b4513,0xffff0000,0xff00ff00,0xff0000ff,0xffffff00,
            0xff000000,0xffff00ff,0xff00ffff,0xffb0e0e6,0xffadff2f};

    private int alpha=143;

    private int colorSelectedX=30;
    private int colorSelectedY=60;
    private int colorSelectedSide=120;
    /**
     * The grid starts right of the swatch at x 150, y 60, with 60-pixel cells, so it spans x 150
     * to 450 and y 60 to 180.
     */
    private int colorX=colorSelectedX+colorSelectedSide;
    private int colorY=colorSelectedY;
    private int colorSide=colorSelectedSide/2;
    private int colorWidthNum=5;
    private int colorHeightNum=2;
    private int currentColor= toTranslucent(Color.BLACK);

    public ColorPalette (){

    }

    public int getCurrentColor(){
        return currentColor;
    }

    @Override
    public boolean onClick(float x, float y) {

        // The bounds are strict, so taps exactly on the grid edge return false. Example: x 275, y
        // 130 gives column 125/60 = 2, row 70/60 = 1, index 2 + 5*1 = 7.
        if(x > colorX && y > colorY
                && x < colorX+colorSide*colorWidthNum
                && y < colorY+colorSide*colorHeightNum){

            int tx = (int)((x - colorX)/colorSide);
            int ty = (int)((y - colorY)/colorSide);
            int paintColor = tx + colorWidthNum*ty;

            if(paintColor < COLOR.length && paintColor >=0){
                currentColor = toTranslucent(COLOR[paintColor]);
            }else{
                currentColor = Color.BLACK;
            }
            return true;
        }
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        // White backing from x 30 to 30 + (5+2)*60 = 450, covering the 120-pixel swatch (two cells
        // wide) plus the five grid columns.
        super.fillCellBgColor(canvas, colorSelectedX, colorSelectedY,
                colorSelectedX + (colorWidthNum+2)*colorSide,
                colorSelectedY + colorSelectedSide, Color.WHITE);

        int x,y,bx,by,paintColor;
        Paint p=new Paint();
        p.setAntiAlias(true);
        p.setColor(Color.BLACK);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(2f);
        canvas.drawRect(colorSelectedX, colorSelectedY,
                        colorSelectedX+colorSelectedSide, colorSelectedY + colorSelectedSide, p);

        p.setColor(currentColor);
        p.setStyle(Paint.Style.FILL);
        // The current colour is inset 10 pixels inside the swatch outline.
        canvas.drawRect(colorSelectedX + 10, colorSelectedY + 10,
                colorSelectedX + colorSelectedSide-10, colorSelectedY + colorSelectedSide-10, p);
        p.setColor(Color.BLACK);
        p.setStyle(Paint.Style.STROKE);

        for(int i=0;i< colorWidthNum;++i){
            for(int j=0;j< colorHeightNum;++j){
                x = colorX+colorSide*i;
                y = colorY+colorSide*j;
                bx = colorX+colorSide*(i+1);
                by = colorY+colorSide*(j+1);
                paintColor = i + colorWidthNum*j;
                canvas.drawRect(x, y, bx , by, p);
                drawColorOption(canvas, x, y, bx, by, paintColor);
            }
        }
    }

    private void drawColorOption(Canvas canvas, int bx, int by, int ex, int ey, int color){
        if(color < COLOR.length && color >= 0){
            drawCellColor(canvas, bx, by, ex, ey, toTranslucent(COLOR[color]));
        }else{
            drawCellColor(canvas, bx, by, ex, ey, Color.BLACK);
        }
    }

    private void drawCellColor(Canvas canvas, int bx, int by, int ex, int ey, int color){
        Paint p = new Paint();
        p.setColor(color);
        p.setStyle(Paint.Style.FILL);
        canvas.drawRect(bx+4, by+4, ex-4, ey-4, p);
    }


    private int toTranslucent(int dst){
        // Keeps the RGB bits and sets alpha to 143; e.g. 0xff000000 becomes 0x8f000000.
        return (dst&0x00ffffff)|((alpha<<24)&0xff000000);
    }

}
