/*
 * Plain serializable holder for one row in a peripheral list, with public fields set directly.
 */
package com.ixrera.mtsm.bean;

import java.io.Serializable;

public class PeripheralBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int ONLY_SHOW = 0;
    public static final int ADD_PRINTER = 1;// 添加打印类别
    public static final int PRINTER = 2;// 添加打印机
    public static final int PRINTER_NUM = 3;// 添加打印机序列号
    /**
     * 显示类别
     */
    public int itemType;
    /**
     * 连接外设名称
     */
    public String name;

    /**
     * 打印机MAC地址
     */
    public String macAddress;

    /**
     * 打印机的类型
     */
    public int printerState;

    /**
     * printerId starts at -1 until assigned, while itemType starts at 0 and so reads as ONLY_SHOW.
     */
    public int printerId = -1;
}
