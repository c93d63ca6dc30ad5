/*
 * Base for drawable actions: holds an ARGB colour, black by default, and declares drawing onto a
 * Canvas and moving.
 */
package com.seldavo.limnernotes;

import android.graphics.Canvas;
import android.graphics.Color;

/**
 * 抽象类，自定义画笔表现类的基类
 */
public abstract class Action {

    protected int color;

    Action(){
        color = Color.BLACK;
    }

    Action(int color){
        this.color=color;
    }

    public abstract void draw(Canvas vas);
    public abstract void move(float x,float y);

}
