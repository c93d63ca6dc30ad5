/*
 * Hands out drawable resource ids in round-robin order from three fixed lists. Each call rotates
 * its shared static list, so calls that follow one another get different pictures.
 */
package com.ixrera.mts.mobile.util;

import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.List;

public class LogoUtil {

	/**
	 * Static initializers run in textual order, so this one runs before the static block below and
	 * the adds there find a list.
	 */
	private static List<Integer> personLogoList = new ArrayList<Integer>();
	
	private static List<Integer> dirLogoList;
	
	private static List<Integer> meishiLogoList;

	static {
		personLogoList.add(R.drawable.unknowface01);
		personLogoList.add(R.drawable.unknowface02);
		personLogoList.add(R.drawable.unknowface03);
		personLogoList.add(R.drawable.unknowface04);
		personLogoList.add(R.drawable.unknowface05);
		
		dirLogoList = new ArrayList<Integer>();
		dirLogoList.add(R.drawable.qunzu01);
		dirLogoList.add(R.drawable.qunzu02);
		dirLogoList.add(R.drawable.qunzu03);
		
		meishiLogoList = new ArrayList<Integer>();
		meishiLogoList.add(R.drawable.meishi01);
		meishiLogoList.add(R.drawable.meishi03);
		meishiLogoList.add(R.drawable.meishi04);
		meishiLogoList.add(R.drawable.meishi05);
	}
	
	// Each call rotates the list by moving the last entry to the front and returns it
	public static int meishiLogo() {
		// first holds the last entry. Inserting it at index 0 and dropping the tail keeps the size
		// at four, so the list never empties.
		int first = meishiLogoList.get(meishiLogoList.size() - 1);
		meishiLogoList.add(0 , first);
		meishiLogoList.remove(meishiLogoList.size() - 1);
		
		return meishiLogoList.get(0);
	}

	public static int personLogo() {
		// Starting from 01..05, successive calls return 05, 04, 03, 02, 01 and then 05 again.
		int first = personLogoList.get(personLogoList.size() - 1);
		personLogoList.add(0 , first);
		personLogoList.remove(personLogoList.size() - 1);
		
		return personLogoList.get(0);
	}
	public static int dirLogo() {
		int first = dirLogoList.get(dirLogoList.size() - 1);
		dirLogoList.add(0 , first);
		dirLogoList.remove(dirLogoList.size() - 1);
		
		return dirLogoList.get(0);
	}

}
