/*
 * Records a straight line whose start is fixed at the press point and whose end follows move. draw
 * strokes it with antialiasing at the stored width. writeByte and readByte place five 4-byte
 * fields after the base class bytes, and getPackSize reports the same 20 extra bytes.
 */
package com.seldavo.limnernotes;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.seldavo.limnernotes.tools.DataChange;

class MyLine2 extends Action2 {

    float  startX,startY;
    float  stopX,stopY;

    int  size;

    MyLine2(){
        startX = 0.0f;
        startY = 0.0f;
        stopX = 0.0f;
        stopY = 0.0f;
    }


    /**
     * Start and stop both begin at the press point, so the line has zero length until the first
     * move.
     */
    MyLine2(float sx, float sy, int iSize,int iColor){
        super(iColor);
        startX = sx;
        startY = sy;
        stopX = sx;
        stopY = sy;

        size = iSize;
    }

    public void draw(Canvas cvs){
        Paint pnt = new Paint();
        pnt.setAntiAlias(true);
        pnt.setStyle(Paint.Style.STROKE);
        pnt.setColor(color);
        pnt.setStrokeWidth(size);
        cvs.drawLine(startX,startY,stopX,stopY,pnt);
    }

    public void move(float stX,float stY){
        stopX = stX;
        stopY = stY;
    }

    public byte thisType(){
        // Type code 3 identifies a line among the shapes here, which use 1, 2, 3, 4 and 8.
        return 3;
    }

    @Override
    public int writeByte(byte[] b,int offset){
        int j;
        int ret = 0;

        j = super.writeByte(b,offset);
        // A zero from the base writer means nothing fit, and the line fields are then skipped.
        if(j==0)    return ret;
        offset += j;
        // The layout is startX, startY, stopX and stopY as floats, then size as an int, 4 bytes
        // each. With fewer than 20 bytes left, nothing is written.
        if(b.length >= (offset+20)){
            byte[] temp = DataChange.floatToByte(startX);
            System.arraycopy(temp,0,b,offset,4);

            temp = DataChange.floatToByte(startY);
            System.arraycopy(temp,0,b,offset+4,4);

            temp = DataChange.floatToByte(stopX);
            System.arraycopy(temp,0,b,offset+8,4);

            temp = DataChange.floatToByte(stopY);
            System.arraycopy(temp,0,b,offset+12,4);

            temp = DataChange.intToByte(size);
            System.arraycopy(temp,0,b,offset+16,4);

            ret = j + 20;
        }
        return ret;
    }
    @Override
    public int readByte(byte[] b,int offset,int maxSize){
        int j;
        int ret = 0;

        j = super.readByte(b,offset,maxSize);
        if(j == 0)    return ret;
        offset += j;
        // This is checked against maxSize minus the advanced offset, so maxSize works as an end
        // index into b.
        if((maxSize-offset)>=20){
            byte[] sdx = new byte[4];
            byte[] sdy = new byte[4];
            byte[] edx = new byte[4];
            byte[] edy = new byte[4];
            byte[] ssize = new byte[4];

            System.arraycopy(b,offset,sdx,0,4);
            System.arraycopy(b,offset+4,sdy,0,4);
            System.arraycopy(b,offset+8,edx,0,4);
            System.arraycopy(b,offset+12,edy,0,4);
            System.arraycopy(b,offset+16,ssize,0,4);

            try {
                startX = DataChange.byteToFloat(sdx);
                startY = DataChange.byteToFloat(sdy);
                stopX = DataChange.byteToFloat(edx);
                stopY = DataChange.byteToFloat(edy);
                size = DataChange.byteToInt(ssize);

                // A thrown conversion leaves ret at zero, though fields set before it keep their
                // values.
                ret = j + 20;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return ret;
    }

    @Override
    public int getPackSize(){
        return super.getPackSize() + 20;
    }
}
