/*
 * Holds seven static, argument-less void methods with empty bodies, so calling any of them has no
 * effect and no shared state exists.
 */
package com.velvozo.oto.ui.technician;

/**
 * Placeholders for technician related requests; the methods do nothing.
 */
public class TechnicianControl {
	
	public static void getTechnicianListForPaging(){
		
	}
	
	
	public static void getProductList(){
		
	}
	
	
	public static void getTechnicianById(){
		
	}
	
	
	public static void getCommentList(){
		
	}
	
	
	public static void getTechnicianByIds(){
		
	}
	
	public static void getCommentCount(){
		
	}
	
	public static void getTechnicianList(){
		
	}
	
	
}
