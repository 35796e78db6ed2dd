package com.cyvolio.appmarket.app.member.login;

/**
 * One partner entry from the union login XML. Every field is kept as the raw text from the file.
 */
public class UnionLoginInfo
{
	public String mTitle;//合作伙伴名
	public String mMobileSupport;//是否支持移动端
	public String mImage_b;//大logo地址
	public String mImage_m;//中logo地址
	public String mImage_s;//小logo地址
	public String mUrl;//合作伙伴对外链接
	public String mRedirect_key;//使用password login 登录时，重定向URL中USERNAMEKEY字段
	public String mRedirect_url;//使用password login 登录时，重定向URL中TO字段
	
	public UnionLoginInfo(){
	
	}
	
	
	
}
