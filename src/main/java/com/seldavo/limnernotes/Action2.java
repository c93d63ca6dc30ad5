/*
 * Adds byte serialization to Action: an action is packed as one type byte followed by four colour
 * bytes, and createActionFromBytes reverses this by reading the type byte, creating the matching
 * subclass and letting its readByte parse what follows. The base thisType returns 0, a code the
 * factory rejects.
 */
package com.seldavo.limnernotes;

import com.seldavo.limnernotes.message.IPacketizer;
import com.seldavo.limnernotes.tools.DataChange;

/**
 * Action类的扩展类，更加实用的绘图笔类
 */
public abstract class Action2 extends Action implements IPacketizer{

    Action2(){
        super();
    }

    Action2(int color){
        super(color);
    }


    /******方法*****/

    /**
     * 序列化：
     * 将属性写入msgData数组，从sIndex开始，保证Data.length > sIndex+getPackSize()
     * 如果失败返回0，或者代表成功写入了多少个字节
     */
    @Override
    public int writeByte(byte[] msgData, int sIndex) {

        // The type byte goes first; a count of zero means sIndex was already past the end, so
        // nothing more is written.
        int byteSize0 = writeType(msgData,sIndex);
        if(byteSize0==0)
            return 0;

        sIndex+=byteSize0;

        // Four bytes are needed after the type byte; e.g. with a 5-byte array and sIndex 0 the
        // colour fills indices 1 to 4.
        if(msgData.length < sIndex+4)
            return 0;
        System.arraycopy(DataChange.intToByte(color),0,msgData,sIndex,4);

        byteSize0+=4;
        return byteSize0;
    }


    /**
     * 反序列化：
     * 从数组中读取颜色值并赋值给color属性
     * 如果失败，返回0，或者返回读取了多少个字节
     */
    @Override
    public int readByte(byte[]msgData, int sIndex, int lIndex) {

        int byteSize0 = 0;

        // lIndex acts as an exclusive end: with fewer than four readable bytes, color stays
        // unchanged and 0 is returned.
        if(lIndex-sIndex < 4)
            return 0;

        byte[]tmp=new byte[4];
        System.arraycopy(msgData,sIndex,tmp,0,4);
        try {
            color = DataChange.byteToInt(tmp);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        byteSize0 = 4;

        return byteSize0;
    }



    /**
     *  写入type_的值
     */
    public int writeType(byte[]msgData,int sIndex){
        int byteSize0=0;
        if(msgData.length > sIndex)
            msgData[sIndex]=thisType();
        else
            return 0;

        byteSize0+=1;
        return byteSize0;
    }


    @Override
    public byte thisType() {
        return 0;
    }

    @Override
    public int getPackSize() {
        // One type byte plus four colour bytes, matching what writeByte produces.
        return 5;
    }


    /**
     * Expects sIndex < lIndex with msgData[sIndex] holding the type code; returns null for an
     * empty range, code 0, an unknown code, or when the new object's readByte consumes nothing.
     */
    public static Action2 createActionFromBytes(byte[] msgData,int sIndex,int lIndex){

        if(sIndex >= lIndex)
            return null;

        Action2 newPoint;
        int pointPSize=0;


        // 第一个字节为类型码
        switch(msgData[sIndex]){
            case 0:
                return null;
            case 1:
                newPoint = new MyPoint2();
                break;
            case 2:
                newPoint = new MyPath2();
                break;
            case 3:
                newPoint = new MyLine2();
                break;
            case 4:
                newPoint = new MyRect2();
                break;
            case 5:
                newPoint = new MyCircle2();
                break;
            case 6:
                newPoint = new MyEraser2();
                break;
            case 7:
                newPoint = new MyFillRect2();
                break;
            case 8:
                newPoint = new MyFillCircle2();
                break;

            default:
                return null;

        }


        // Parsing starts just after the type byte; the consumed byte count serves only as a
        // success test.
        pointPSize = newPoint.readByte(msgData,sIndex+1,lIndex);
        if(pointPSize <= 0){
            return null;
        }



        return newPoint;
    }



}
