/*
 * Records a freehand erase stroke as a path and clears pixels under it when drawn. The constructor
 * starts the path at the touch point, move extends it with a line to each new point, and draw
 * strokes it with DST_OUT so the destination is cleared wherever the stroke lands. writeByte and
 * readByte carry the stroke width and the path's point list after the Action2 header, with the
 * size that writeByteSize and getPackSize report, under type 6.
 */
package com.seldavo.limnernotes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.seldavo.limnernotes.tools.DataChange;

import java.util.ArrayList;

class MyEraser2 extends Action2{
	int size;
	MyRecordPath path;
	
	/**
	 * Width 1 and an empty path, to be filled through readByte.
	 */
	MyEraser2() {
		path = new MyRecordPath();
		size = 1;
	}
	
	MyEraser2(float x, float y, int mSize, int mColor) {
		super(mColor);
		
		path = new MyRecordPath();
		size = mSize;
		path.moveTo(x, y);
		// The matching lineTo gives the path a segment at the touch point before any move.
		path.lineTo(x, y);
	}
	
	
	public void draw(Canvas canvas){
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		// Under DST_OUT only the opaque alpha matters: destination alpha is multiplied by one
		// minus source alpha, so covered pixels become transparent and the stored color is
		// ignored.
		paint.setColor(0xFFFF0000);
		paint.setStrokeWidth(size);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.SQUARE);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

		canvas.drawPath(path, paint);
	}
	
	public void move(float mx, float my) {
		path.lineTo(mx, my);
	}
	
	
	
	////////////////////
	//
	//  读写位流的函数
	//
	////////////////////
	public int writeByte(byte[] dest, int offset) {
		int size0 = super.writeByte(dest, offset);
		if (size0 == 0) {
			return 0;
		}
		
		int offSet = offset + size0;
		// writeByteSize counts points with getPointNum while the loop below walks getPathPoints;
		// the two must agree for the return value to equal the bytes written.
		int size1 = this.writeByteSize();
		if (dest.length < (offSet + size1)) {
			return 0;
		}
		
		byte[] temp;
		temp = DataChange.intToByte(size);
		System.arraycopy(temp, 0, dest, offSet, 4);
		offSet += 4;

		ArrayList<PointF> pathPoint = path.getPathPoints();
		int num = pathPoint.size();
		temp = DataChange.intToByte(num);
		System.arraycopy(temp, 0, dest, offSet, 4);
		offSet += 4;
		
		// Each point takes 8 bytes, x then y; for example, 3 points make a body of 4+4+24 = 32
		// bytes.
		for (int i=0; i<num; i++) {
			PointF p = pathPoint.get(i);
			byte[] tempX = DataChange.floatToByte(p.x);
			byte[] tempY = DataChange.floatToByte(p.y);
			
			System.arraycopy(tempX, 0, dest, offSet, 4);
			offSet += 4;
			System.arraycopy(tempY, 0, dest, offSet, 4);
			offSet += 4;
		}
		
		return size0 + size1;
	}
	
	public int readByte(byte[] source, int offset, int size1) {
		int size0 = super.readByte(source, offset, size1);
		if (size0 == 0) {
			return 0;
		}
		
		int offSet = offset + size0;
		// As in writeByte's counterpart, size1 is an end index in source; at least the width and
		// count words must fit.
		if ((size1 - offSet) < 8) {
			return 0;
		}
		
		byte[] temp1 = new byte[4];
		byte[] temp2 = new byte[4];
		
		System.arraycopy(source, offSet, temp1, 0, 4);
		System.arraycopy(source, offSet+4, temp2, 0, 4);
		offSet += 8;
		
		try {
			size = DataChange.byteToInt(temp1);
			int num = DataChange.byteToInt(temp2);
			// A negative count, or one needing more bytes than remain, returns 0 before any point
			// is read. For example, with 20 bytes left, 20/8 = 2, so a count of 3 is rejected.
			if ((num < 0) || ((size1 - offSet) / 8 < num)) {
				return 0;
			}
			
			ArrayList<PointF> pathPoint = new ArrayList<PointF>();
			byte[] temp3 = new byte[4];//四个字节
			byte[] temp4 = new byte[4];//四个字节
			
			for (int i=0; i<num; i++) {
				System.arraycopy(source, offSet, temp3, 0, 4);			//读取一个点的x坐标
				System.arraycopy(source, offSet+4, temp4, 0, 4);		//读取一个点的y坐标
				
				PointF p = new PointF( DataChange.byteToFloat(temp3), DataChange.byteToFloat(temp4) );
				pathPoint.add(p);
				
				offSet += 8;
			}
			// The path is replaced only after every point has decoded.
			path.setPathPoints(pathPoint);
			
			return (size0 + 8 + (num*8) );
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
	
	
	/**
	 * Type code 6 marks an erase stroke in the stream.
	 */
	public byte thisType() {
		return 6;
	}
	
	public int getPackSize() {
		return (super.getPackSize() + writeByteSize());
	}
	
	/**
	 * 4 bytes for the width, 4 for the point count and 8 per point; getPackSize adds the Action2
	 * header to this.
	 */
	private int writeByteSize() {
		return (4 + 4 + path.getPointNum() * 8);  //size +4, pointNum +4, 每个点 8个字节
	}
}
