/*
 * Runs one channel lookup by calling ChannelInfo.load with the three flags given at construction,
 * then turns the outcome into a result code for the listener: 0 success, 1 failure, 2 point
 * disabled by its status, 3 network access refused. Only a code-0 result is stored, through
 * ChannelStore.saveChannel. A code-0 result also records in the RMS_LT_NET store, the first time
 * only, that a connection worked and whether the proxy flag was used.
 */
package com.garsario.channel;

/**
 * 拉取点数据任务.
 * 
 */
final class ChannelFetchTask implements Runnable {

	/**
	 * 执行这个任务的ChannelInfo容器.
	 */
	private ChannelInfo info;
	/**
	 * 是否走CMWAP代理.
	 */
	private boolean fromNetwork;
	/**
	 * 为true时跳过缓存.
	 */
	private boolean applyForTrust;
	/**
	 * 为true时跳过本地fee.bin.
	 */
	private boolean loadInfo;
	/**
	 * 通知结果的Listener.
	 */
	private GetChannelListener listener;

	/**
	 * 构造器.
	 */
	ChannelFetchTask(ChannelInfo info, boolean fromNetwork, boolean applyForTrust, boolean loadInfo,
			GetChannelListener listener) {
		this.info = info;
		this.fromNetwork = fromNetwork;
		this.applyForTrust = applyForTrust;
		this.loadInfo = loadInfo;
		this.listener = listener;
	}

	/**
	 * 加载ChannelInfo，并通知结果.
	 */
	public final void run() {
		boolean isSucc = true;
		byte result = 1;
		try {
			isSucc = info.load(fromNetwork, applyForTrust, loadInfo);
		} catch (final SecurityException e) {
			// 没有网络访问权限
			isSucc = false;
			// A SecurityException from load is the only way to get code 3.
			result = 3;
		}
		if (isSucc) {
			// 检查点的状况，返回给用户
			if (info != null && info.getStatus() != null) {
				// A point counts as usable only with status 1 or 3 and a nonzero fee;
				// ChannelStore.saveChannel applies the same rule.
				if (info.getStatus().equals("1") ||
						info.getStatus().equals("3")) {
					if (info.getFeeAmount() == 0) {
						isSucc = false;
						result = 1;
					}
				} else {
					isSucc = false;
					result = 2;
				}
			} else {
				isSucc = false;
				result = 1;
			}
		}
		if (isSucc) {
			result = 0;
			// 保存渠道到rms
			ChannelStore.saveChannel(info);
			// 加载网络连接结果
			ChannelStore.load(ChannelStore.RMS_LT_NET);
			// Only the first success is recorded, so later runs keep the stored netAllowed value.
			if (!ChannelStore.netConnected) {
				ChannelStore.netConnected = true;
				ChannelStore.netAllowed = fromNetwork;
				ChannelStore.save(ChannelStore.RMS_LT_NET);
			}
		}
		if (listener != null)
			listener.onChannelResult(result);
	}

}
