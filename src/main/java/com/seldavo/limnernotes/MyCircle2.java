/*
 * Records a circle drawn by dragging, whose diameter runs from the press point to the current
 * point, and packs it into or out of a byte buffer after the Action2 header. move updates the far
 * end and the radius, and draw strokes the circle with the stored color and width. writeByte,
 * readByte and getPackSize agree on a fixed 24-byte body tagged with type 5.
 */
package com.seldavo.limnernotes;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.seldavo.limnernotes.tools.DataChange;

class MyCircle2 extends Action2 {
	float startX, startY;
	float stopX, stopY;
	/**
	 * Half the distance from start to stop; it is stored rather than recomputed and is serialized
	 * as its own field.
	 */
	float radius;
	int size;
	
	/**
	 * Leaves every field at zero until readByte overwrites all six.
	 */
	MyCircle2() {
		startX = 0;
		startY = 0;
		stopX = 0;
		stopY = 0;
		radius = 0;
	}
	
	MyCircle2(float x, float y, int mSize, int mColor) {
		super(mColor);
		
		startX = x;
		startY = y;
		stopX = x;
		stopY = y;
		radius = 0;
		size = mSize;
	}
	
	public void draw(Canvas canvas){
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(color);
		paint.setStrokeWidth(size);

		// The centre is the midpoint of start and stop; for example, start (0,0) and stop (6,8)
		// give the centre (3,4).
		canvas.drawCircle((startX+stopX)/2, (startY+stopY)/2, radius, paint);
	}
	
	/**
	 * The radius is half the distance from the press point, as in sqrt(36+64)/2 = 5 for a move
	 * from (0,0) to (6,8).
	 */
	public void move(float mx, float my) {
		stopX = mx;
		stopY = my;
		radius = (float) (Math.sqrt(
				(mx - startX)*(mx - startX) + (my - startY)*(my - startY)) / 2);
	}


	
	////////////////////
	//
	//  读写位流的函数
	//
	//////////////////// 
	public int writeByte(byte[] dest, int offset) {
		// Writes the Action2 header, then startX, startY, stopX, stopY, radius and size as 4 bytes
		// each through DataChange. It returns the total written, or 0 if the header failed or
		// fewer than 24 bytes remain after it.
		int size0 = super.writeByte(dest, offset);
		if (size0 == 0) {
			return 0;
		}
			
		int offSet = offset + size0;
		if (dest.length < (offSet + 24)) {	//4+4+4+4+4+4
			return 0;
		}
		
		byte[] temp;
		temp = DataChange.floatToByte(startX);
		System.arraycopy(temp, 0, dest, offSet, 4);
		offSet += 4;
		
		temp = DataChange.floatToByte(startY);
		System.arraycopy(temp, 0, dest, offSet, 4);
		offSet += 4;
		
		temp = DataChange.floatToByte(stopX);
		System.arraycopy(temp, 0, dest, offSet, 4);
		offSet += 4;
		
		temp = DataChange.floatToByte(stopY);
		System.arraycopy(temp, 0, dest, offSet, 4);
		offSet += 4;
		
		temp = DataChange.floatToByte(radius);
		System.arraycopy(temp, 0, dest, offSet, 4);
		offSet += 4;
		
		temp = DataChange.intToByte(size);
		System.arraycopy(temp, 0, dest, offSet, 4);
		offSet += 4;
				
		return (size0 + 24);
	}
	
	public int readByte(byte[] source, int offset, int size1) {
		int size0 = super.readByte(source, offset, size1);
		if (size0 == 0) {
			return 0;
		}
			
		int offSet = offset + size0;
		// size1 is compared against an absolute position, so it acts as the end index of readable
		// bytes in source rather than as a count from offset.
		if ((size1 - offSet) < 24) {
			return 0;
		}
		
		byte[] temp1 = new byte[4];
		byte[] temp2 = new byte[4];
		byte[] temp3 = new byte[4];
		byte[] temp4 = new byte[4];
		byte[] temp5 = new byte[4];
		byte[] temp6 = new byte[4];
		
		System.arraycopy(source, offSet, temp1, 0, 4);
		System.arraycopy(source, offSet+4, temp2, 0, 4);
		System.arraycopy(source, offSet+8, temp3, 0, 4);
		System.arraycopy(source, offSet+12, temp4, 0, 4);
		System.arraycopy(source, offSet+16, temp5, 0, 4);
		System.arraycopy(source, offSet+20, temp6, 0, 4);
		
		// A conversion failure returns 0, while fields already assigned before the failure keep
		// their new values.
		try {
			startX = DataChange.byteToFloat(temp1);
			startY = DataChange.byteToFloat(temp2);
			stopX = DataChange.byteToFloat(temp3);
			stopY = DataChange.byteToFloat(temp4);
			radius = DataChange.byteToFloat(temp5);
			size = DataChange.byteToInt(temp6);
			
			return (size0 + 24);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
	
	
	
	/**
	 * Type code 5 marks this shape in the stream.
	 */
	public byte thisType() {
		return 5;
	}
	
	/**
	 * Must match the 24 bytes that writeByte appends.
	 */
	public int getPackSize() {
		return (super.getPackSize() + 24);
	}
	
}
