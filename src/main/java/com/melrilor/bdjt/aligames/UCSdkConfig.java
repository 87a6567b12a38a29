/*
 * Holds the game id and the two game-server endpoints, login check and pay sign, shared by both
 * activities.
 */
package com.melrilor.bdjt.aligames;

public class UCSdkConfig{

	// 游戏ID
	public static final int gameId = 746199;
	// 游戏服务器端登录校验接口服务地址
	public static final String loginUrl ="https://payment.example/user/ALI_9YOU_Verify.aspx?";
	// 游戏服务器端支付签名接口服务地址
	public static final String payOrderUrl ="https://payment.example/notify/ALI_9YOU_Trade.aspx?";

}
