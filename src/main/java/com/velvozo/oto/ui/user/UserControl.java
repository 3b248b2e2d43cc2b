/*
 * Declares static, parameterless methods for user operations such as login, SMS codes, profile,
 * password and coupons. Every body shown is empty, so each call returns without any effect.
 */
package com.velvozo.oto.ui.user;

public class UserControl {
	
	/**
	 * 模拟登陆
	 * */
	public static void simulationLogin(){
		
	}
	
	/**
	 * 获取手机校验码
	 * */
	public static void sendVerification(){
		
	}
	
	/**
	 * 获取用户信息
	 * */
	public static void reqUser(){
		
	}
	
	/**
	 * 校验手机校验码是否正确
	 * */
	public static void verifySMSCode(){
		
	}
	
	/**
	 * 更新用户个人信息
	 * */
	public static void saveUser(){
		
	}
	
	/**
	 * 更新用户密码
	 * */
	public static void updatePwd(){
		
	}
	
	/**
	 * 查询用户信息
	 * */
	public static void queryUser(){
		
	}
	
	/**
	 * 查询用户的优惠券列表
	 * */
	public static void getMyCoupon(){
		
	}
	
	/**
	 * 查询用户的优惠券数量
	 * */
	public static void getMyCouponCount(){
		
	}
}
