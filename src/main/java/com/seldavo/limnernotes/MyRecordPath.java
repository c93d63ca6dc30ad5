/*
 * Extends Path so that each moveTo and lineTo point is also kept in a list, which callers can read
 * back or use to rebuild the Path.
 */
package com.seldavo.limnernotes;

import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;

class MyRecordPath extends Path{

	private ArrayList<PointF> pathPoints;

	public MyRecordPath(){
		pathPoints = new ArrayList<>();
	}
	
	public MyRecordPath(ArrayList<PointF> p){
		pathPoints = p;

		list2Path();
	}

	public void setPathPoints(ArrayList<PointF> p){
		pathPoints = p;

		list2Path();
	}
	
	public void lineTo(float x,float y){

		PointF p = new PointF(x,y);
		pathPoints.add(p);

		super.lineTo(x,y);
	}
	public void moveTo(float x,float y){

		PointF p = new PointF(x,y);

		// Clearing here means the list holds only the points added since the latest moveTo.
		pathPoints.clear();
		pathPoints.add(p);

		super.moveTo(x,y);
	}
	public int getPointNum(){
		return pathPoints.size();
	}

	public ArrayList<PointF> getPathPoints(){
		// Returns the live list, not a copy.
		return pathPoints;
	}

	private void list2Path(){

		int size = pathPoints.size();

		if(pathPoints.isEmpty()){
			super.reset();
			return;
		}

		PointF p0 = pathPoints.get(0);

		super.moveTo(p0.x,p0.y);

		for(int i = 1;i < size;i++){
			PointF p = pathPoints.get(i);
			super.lineTo(p.x,p.y);
		}
	}

}
