package com.seldavo.limnernotes;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Filled rectangle between the start corner and the current stop corner; serialized like MyRect2
 * under its own type code.
 */
class MyFillRect2 extends MyRect2 {

    MyFillRect2(){
        super();
    }

    MyFillRect2(float sx, float sy, int iSize,int iColor){
        super(sx, sy, iSize, iColor);
    }

    public void draw(Canvas cvs){
        Paint pnt = new Paint();
        pnt.setAntiAlias(true);
        pnt.setStyle(Paint.Style.FILL);
        pnt.setColor(color);
        // With FILL style, the stroke width does not change what is drawn.
        pnt.setStrokeWidth(size);
        cvs.drawRect(startX,startY,stopX,stopY,pnt);
    }

    /**
     * Type code 7 identifies this shape in the serialized stream.
     */
    public byte thisType(){
        return 7;
    }
}
