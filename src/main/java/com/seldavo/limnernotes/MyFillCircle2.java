/*
 * Records a filled circle drawn by dragging. The press point and the latest drag point are the two
 * ends of a diameter, so the circle grows as move is called. The same fields are serialized after
 * the base class bytes as six 4-byte values.
 */
package com.seldavo.limnernotes;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.seldavo.limnernotes.tools.DataChange;

class MyFillCircle2 extends Action2 {

    float  startX,startY;
    float  stopX,stopY;

    float  radius;          //半径，长度
    int  size;

    MyFillCircle2(){
        startX = 0.0f;
        startY = 0.0f;
        stopX = 0.0f;
        stopY = 0.0f;
        radius = 0.0f;
    }


    MyFillCircle2(float sx, float sy, int iSize,int iColor){
        super(iColor);
        startX = sx;
        startY = sy;
        stopX = sx;
        stopY = sy;
        radius = 0.0f;
        size = iSize;
    }

    public void draw(Canvas cvs){
        Paint pnt = new Paint();
        pnt.setAntiAlias(true);
        pnt.setStyle(Paint.Style.FILL);
        pnt.setColor(color);
        pnt.setStrokeWidth(size);
        // The center is the midpoint of start and stop. For example, start (0,0) and stop (6,8)
        // give a center of (3,4).
        cvs.drawCircle((startX+stopX)/2,(startY+stopY)/2,radius,pnt);
    }

    public void move(float stX,float stY){
        stopX = stX;
        stopY = stY;
        // The radius is half the start-to-stop distance. For the same points the distance is 10,
        // so the radius is 5.
        radius = (float)(Math.sqrt((stX-startX)*(stX-startX) + (stY-startY)*(stY-startY))/2.0);
    }

    public byte thisType(){
        return 8;
    }

    @Override
    public int writeByte(byte[] b,int offset){
        int j;
        int ret = 0;

        j = super.writeByte(b,offset);
        // A zero from the base writer means nothing fit, so this method reports zero as well.
        if(j==0)    return ret;
        offset += j;
        // After the base bytes the layout is startX, startY, stopX, stopY, radius and size at
        // offsets 0, 4, 8, 12, 16 and 20. If fewer than 24 bytes remain, nothing is written and
        // zero is returned.
        if(b.length >= (offset+24)){
            byte[] temp = DataChange.floatToByte(startX);
            System.arraycopy(temp,0,b,offset,4);

            temp = DataChange.floatToByte(startY);
            System.arraycopy(temp,0,b,offset+4,4);

            temp = DataChange.floatToByte(stopX);
            System.arraycopy(temp,0,b,offset+8,4);

            temp = DataChange.floatToByte(stopY);
            System.arraycopy(temp,0,b,offset+12,4);

            temp = DataChange.floatToByte(radius);
            System.arraycopy(temp,0,b,offset+16,4);

            temp = DataChange.intToByte(size);
            System.arraycopy(temp,0,b,offset+20,4);


            ret = j + 24;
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
        // maxSize is compared with the advanced offset, so it acts as an end position in b rather
        // than a length counted from the start offset.
        if((maxSize-offset)>=24){
            byte[] sdx = new byte[4];
            byte[] sdy = new byte[4];
            byte[] edx = new byte[4];
            byte[] edy = new byte[4];
            byte[] radiu = new byte[4];
            byte[] ssize = new byte[4];

            System.arraycopy(b,offset,sdx,0,4);
            System.arraycopy(b,offset+4,sdy,0,4);
            System.arraycopy(b,offset+8,edx,0,4);
            System.arraycopy(b,offset+12,edy,0,4);
            System.arraycopy(b,offset+16,radiu,0,4);
            System.arraycopy(b,offset+20,ssize,0,4);

            try {
                startX = DataChange.byteToFloat(sdx);
                startY = DataChange.byteToFloat(sdy);
                stopX = DataChange.byteToFloat(edx);
                stopY = DataChange.byteToFloat(edy);
                radius = DataChange.byteToFloat(radiu);
                size = DataChange.byteToInt(ssize);

                // If a conversion throws, ret stays zero, but fields already assigned keep their
                // new values.
                ret = j + 24;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return ret;
    }

    @Override
    public int getPackSize(){
        return super.getPackSize() + 24;
    }
}
