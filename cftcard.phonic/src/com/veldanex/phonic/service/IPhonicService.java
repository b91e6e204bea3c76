package com.veldanex.phonic.service;

public interface IPhonicService {
	/**
	 * 打开录音服务
	 * 
	 * @return 打开是否成功
	 */
	boolean openPhonic();

	/**
	 * 关闭录音服务
	 * 
	 * @return 关闭是否成功
	 */
	boolean closePhonic();

	/**
	 * 外呼电话
	 * 
	 * @param phoneNumber
	 *            要拨打的电话号码
	 */
	void callOut(String phoneNumber);

}
