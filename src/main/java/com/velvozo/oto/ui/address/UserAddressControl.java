/*
 * Declares four static address operations, each with an empty body, so calling them has no effect.
 */
package com.velvozo.oto.ui.address;

public class UserAddressControl {
	
	
	public static void getUserAddressList(){
		
	}
	
	public static void getUserAddressCount(){
		
	}
	
	public static void saveUserAddress(){
		
	}
	
	public static void deleteUserAddress(){
		
	}

}
