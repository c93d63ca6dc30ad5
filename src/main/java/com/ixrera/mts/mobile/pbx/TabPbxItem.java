/*
 * Plain holder with one public remark field and an empty constructor.
 */
package com.ixrera.mts.mobile.pbx;

public class TabPbxItem {
    public String remark;   // :备注
    public TabPbxItem(){

    }
}
