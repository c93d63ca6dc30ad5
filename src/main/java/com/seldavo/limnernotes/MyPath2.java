/*
 * Records a freehand stroke. The constructor starts the path at the press point, and each move
 * appends a straight segment, while MyRecordPath keeps the points in a list alongside the drawn
 * Path. Serialization writes the stroke width, a point count and each point's x and y, and
 * readByte rebuilds the Path from the decoded list.
 */
package com.seldavo.limnernotes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.seldavo.limnernotes.tools.DataChange;

import java.util.ArrayList;

class MyPath2 extends Action2 {

    MyRecordPath  path = new MyRecordPath();
    int size;            //画笔粗细

    MyPath2(){
        size = 1;
    }

    MyPath2(float sx,float sy,int iSize,int iColor){
        super(iColor);
        size = iSize;
        path.moveTo(sx, sy);
        // Adding the press point twice gives the path two points and a segment before any move.
        path.lineTo(sx, sy);
    }

    public void draw(Canvas cvs){
        Paint pnt = new Paint();
        pnt.setAntiAlias(true);
        pnt.setDither(true);
        pnt.setColor(color);
        pnt.setStrokeWidth(size);
        pnt.setStyle(Paint.Style.STROKE);
        // Round joins and caps smooth the corners between the many short segments.
        pnt.setStrokeJoin(Paint.Join.ROUND);
        pnt.setStrokeCap(Paint.Cap.ROUND);
        cvs.drawPath(path, pnt);
    }

    public void move(float stX,float stY){
        path.lineTo(stX,stY);
    }

    public int getPathPointNum(){
        return path.getPointNum();
    }

    public byte thisType(){
        return 2;
    }

    @Override
    public int writeByte(byte[] b,int offset){
        int j;
        int ret = 0;


        j = super.writeByte(b,offset);
        if(j==0)    return ret;
        offset+=j;

        // The size is computed up front from the point count. For example, 3 points give 4 + 4 +
        // 3*8 = 32 bytes.
        int temp_size = writeByteSize();

        // If the whole block does not fit, nothing after the base bytes is written and zero is
        // returned.
        if(b.length < (offset+temp_size))   return ret;

        byte[] temp = DataChange.intToByte(size);
        System.arraycopy(temp,0,b,offset,4); offset += 4;

        ArrayList<PointF> plist = path.getPathPoints();
        int pNum = plist.size();

        temp = DataChange.intToByte(pNum);
        System.arraycopy(temp,0,b,offset,4); offset += 4;

        for (int i = 0;i < pNum;i++) {
            PointF p = plist.get(i);
            byte[] x = DataChange.floatToByte(p.x);
            byte[] y = DataChange.floatToByte(p.y);
            System.arraycopy(x, 0, b, offset, 4); offset += 4;
            System.arraycopy(y, 0, b, offset, 4); offset += 4;
        }
        ret = j + temp_size;
        return ret;
    }
    @Override
    public int readByte(byte[] b,int offset,int maxSize){
        int j;
        int ret = 0;

        j = super.readByte(b,offset,maxSize);
        if(j == 0)    return ret;
        offset += j;

        // Eight bytes are needed for the width and the count before the point data can be checked.
        if(maxSize - offset < 8)   return ret;

        byte[] szie = new byte[4];
        System.arraycopy(b,offset,szie,0,4); offset += 4;

        byte[] pNum = new byte[4];
        System.arraycopy(b,offset,pNum,0,4); offset += 4;
        try {
            size = DataChange.byteToInt(szie);
            int pointNum = DataChange.byteToInt(pNum);
            // Points are read only if all of them fit, at 8 bytes each.
            if((maxSize - offset)<pointNum*8)return ret;

            ArrayList<PointF> plist = new ArrayList<>();
            for (int i = 0; i < pointNum; i++) {
                byte[] x = new byte[4];
                System.arraycopy(b, offset, x, 0, 4); offset += 4;

                byte[] y = new byte[4];
                System.arraycopy(b, offset, y, 0, 4); offset += 4;

                PointF p = new PointF(DataChange.byteToFloat(x),DataChange.byteToFloat(y));
                plist.add(p);
            }
            // This replaces the recorded list and redraws the Path from it.
            path.setPathPoints(plist);

            ret = j + 8 + pointNum*8;
        }catch (Exception e){
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public int getPackSize(){
        return super.getPackSize() + writeByteSize();
    }
    private int writeByteSize(){
        return 4+4+path.getPointNum()*8;
    }
}
