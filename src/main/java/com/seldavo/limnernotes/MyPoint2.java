/*
 * Records a single dot at a fixed position. move ignores drag positions, so the point stays where
 * it was placed. draw uses a fresh Paint with only the color set, and the serialized form is x and
 * y as two 4-byte floats after the base class bytes.
 */
package com.seldavo.limnernotes;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.seldavo.limnernotes.tools.DataChange;

class MyPoint2 extends Action2 {

    public float  x;
    public float  y;

    MyPoint2(){}

    MyPoint2(float sx,float sy,int iColor){
        super(iColor);
        x = sx;
        y = sy;
    }

    public void draw(Canvas cvs){
        Paint pnt = new Paint();
        pnt.setColor(color);
        cvs.drawPoint(x,y,pnt);
    }

    public void move(float stX,float stY){
    }

    public byte thisType(){
        // Type code 1 marks points, while the other shapes here use 2, 3, 4 and 8.
        return 1;
    }

    @Override
    public int writeByte(byte[] b,int offset){
        int j;
        int ret = 0;

        j = super.writeByte(b,offset);
        if(j==0)    return ret;
        offset += j;
        if(b.length >= (offset+8)){
            byte[] x = DataChange.floatToByte(this.x);
            byte[] y = DataChange.floatToByte(this.y);

            System.arraycopy(x,0,b,offset,4);
            System.arraycopy(y,0,b,offset+4,4);

            ret = j + 8;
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
        // maxSize is treated as an end position, so at least 8 bytes must lie between the advanced
        // offset and it.
        if((maxSize-offset)>=8){
            byte[] x = new byte[4];
            byte[] y = new byte[4];
            System.arraycopy(b,offset,x,0,4);
            System.arraycopy(b,offset+4,y,0,4);
            try {
                this.x = DataChange.byteToFloat(x);
                this.y = DataChange.byteToFloat(y);

                ret = j + 8;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return ret;
    }

    @Override
    public int getPackSize(){
        return super.getPackSize() + 8;
    }
}
