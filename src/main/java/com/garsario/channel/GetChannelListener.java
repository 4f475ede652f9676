package com.garsario.channel;

/**
 * 获取channel结果的回调.
 */
public interface GetChannelListener {
	/**
	 * 返回的channel结果
	 * @param result 结果
	 * 0 获取成功
	 * 1 获取失败
	 * 2 游戏被禁用
	 * 3 系统异常
	 */
	public void onChannelResult(byte result);
}
