/*
 * Holds the fee-point details for one channel and fills them from three sources in order: a record
 * cached in RMS by ChannelStore that is less than 24 hours old, the bundled resource fee.bin, and
 * finally up to three HTTP lookups against HttpRequest.channelUrl. Each source writes the same
 * fields (service code, game code, message, status, fee amount, enabled flag), which
 * ChannelFetchTask then checks and ChannelStore serializes. A SecurityException from the network
 * is passed up rather than counted as a failed attempt.
 */
package com.garsario.channel;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 扣费点信息以及调用HTTP API接口的类.
 * 
 */
final class ChannelInfo {
	/**
	 * 渠道ID, 由渠道商统一提供.
	 */
	private String channelId;
	/**
	 * 开发商与游戏的编号.
	 */
	static final String CP_ID = "1001", GAME_ID = "2001";
	/**
	 * 自身的更新时间.
	 */
	private long lastUpdateTime;
	/**
	 * 为true时不使用本地fee.bin中的点信息.
	 */
	private boolean disabled;
	/**
	 * 指示当前本地记录的此点是否开启.
	 */
	private boolean enabled;
	/**
	 * 指示该点的状态.
	 */
	private String status;
	/**
	 * 接收短信号码.
	 */
	private String serviceCode;
	/**
	 * 游戏代码.
	 */
	private String gameCode;
	/**
	 * 提示信息.
	 */
	private String message;
	/**
	 * 扣费金额, 以分为单位.
	 */
	private int feeAmount;
	/**
	 * 激活费用.
	 */
	private long cost;

	/**
	 * 构造器.
	 */
	public ChannelInfo() {
		lastUpdateTime = 0;
	}

	/**
	 * 加载一个点的基本信息.
	 * @param isNetMode 是否走CMWAP代理
	 * @param isFromCache 为true时跳过缓存
	 * @param isOffline 为true时跳过本地fee.bin
	 * @return 是否检测成功
	 */
	final boolean load(boolean isNetMode, boolean isFromCache, boolean isOffline) {
		// 先试图从rms里加载，同时保证24小时刷新一次
		if (!isFromCache) {
			ChannelInfo info = ChannelStore.loadChannel();
			if (info != null) {
				ChannelInfo tempInfo = info;
				// The stored time must be in the past and at most 86400000 ms (24 hours) old; a
				// stored time ahead of the clock counts as stale.
				if (System.currentTimeMillis() > tempInfo.lastUpdateTime &&
						(System.currentTimeMillis() - tempInfo.lastUpdateTime) 
							<= 86400000L) {	
					// 使用缓存的点信息
					serviceCode = tempInfo.serviceCode;
					gameCode = tempInfo.gameCode;
					message = tempInfo.message;
					status = tempInfo.status;
					feeAmount = tempInfo.feeAmount;
					enabled = tempInfo.enabled;
					lastUpdateTime = tempInfo.lastUpdateTime;
					cost = tempInfo.cost;
					return true;
					
				
				}
			}
			
		}
		
		// 检测本地fee.bin
		if (!isOffline) {
			// An absolute resource path resolves from the jar root, so the class of String serves
			// as the lookup class.
			Class ltsms = "".getClass();
			InputStream fin = ltsms.getResourceAsStream("/com/garsario/channel/bin/fee.bin");
			DataInputStream din = new DataInputStream(fin);
			try {
				// fee.bin layout: a disabled flag; when that flag is false, the enabled flag, game
				// code, service code, message and fee int follow. The channel ID is read in both
				// cases, so the network lookup can send it.
				disabled = din.readBoolean();
				if (!disabled) {
					enabled = din.readBoolean();
					gameCode = din.readUTF();
					serviceCode = din.readUTF();
					message = din.readUTF();
					feeAmount = din.readInt();
					lastUpdateTime = System.currentTimeMillis();
					// Points read from fee.bin get status 1, which ChannelFetchTask and
					// ChannelStore treat as usable.
					status = "1";
				}
				channelId = din.readUTF();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					din.close();
					fin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (!disabled)
				return true;
		}
		

		// 重试3次
		for (int i = 0; i < 3; ++i) {
			try {
				if (fetchFromNetwork(isNetMode))
					return true;
			} catch (SecurityException e) {
				throw e;
			}
		}

		return false;
	}

	/**
	 * 从网络取得漫游信息.
	 * 
	 * @param isNetMode
	 *            是否走CMWAP代理
	 * @return 是否成功
	 */
	private boolean fetchFromNetwork(boolean isNetMode){
		// Query string: the fixed CP and game IDs, the channel ID (set only from fee.bin) and
		// lastUpdateTime as oid.
		StringBuffer sb = new StringBuffer();
		
		sb.append("supcpid=");
		sb.append(CP_ID);
		sb.append("&gameid=");
		sb.append(GAME_ID);
		sb.append("&channelid=");
		sb.append(channelId);
		sb.append("&oid=");
		sb.append(String.valueOf(lastUpdateTime));
		
		try {
			// The WMA SMSC property is added as phoneid only when the device reports it.
			String sms = System.getProperty("wireless.messaging.sms.smsc");
			if (sms != null) {
				sb.append("&phoneid=");
				sb.append(sms);
			}
		} catch (final Exception e) {
			e.printStackTrace();		
		}

		try {
			// 开启HTTP请求.
			HttpRequest http = new HttpRequest(HttpRequest.channelUrl, isNetMode, sb
					.toString());
			byte[] resp = http.execute();
			if (resp == null) // 本次请求失败了
				return false;
			if (resp.length == 0)
				return false;
			String text = new String(resp, "UTF-8");
			int b1, b2, b3, b4, b5;
			// The reply is six fields split by '|': status|serviceCode|gameCode|flag|fee|message.
			// For example, "1|S|G|0|200|hi" gives status 1, enabled true (flag "0"), fee 200 and
			// message hi. A missing separator makes substring throw, which the catch below turns
			// into failure; any fields parsed before that point stay overwritten.
			b1 = text.indexOf("|");
			status = text.substring(0, b1);
			b2 = text.indexOf("|", b1 + 1);
			serviceCode = text.substring(b1 + 1, b2);
			b3 = text.indexOf("|", b2 + 1);
			gameCode = text.substring(b2 + 1, b3);
			b4 = text.indexOf("|", b3 + 1);
			enabled = "0".equals(text.substring(b3 + 1, b4));
			b5 = text.indexOf("|", b4 + 1);
			feeAmount = Integer.parseInt(text.substring(b4 + 1, b5));
			message = text.substring(b5 + 1, text.length());
		} catch (final SecurityException e) {
			throw e;
		} catch (final Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 获取游戏代码.
	 * @return 游戏代码
	 */
	public final String getGameCode() {
		return gameCode;
	}

	/**
	 * 获取接收短信号码.
	 * @return 接收短信号码
	 */
	public final String getServiceCode() {
		return serviceCode;
	}

	/**
	 * 获取提示信息.
	 * @return 提示信息
	 */
	public final String getMessage() {
		return message;
	}

	/**
	 * 获取扣费金额.
	 * @return 扣费金额, 分为单位
	 */
	public final int getFeeAmount() {
		return feeAmount;
	}

	/**
	 * 是否开启.
	 * @return 是否开启
	 */
	public final boolean isEnabled() {
		return enabled;
	}

	/**
	 * 设置开启状态.
	 * @param enabled 是否开启
	 */
	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * 设置接收短信号码.
	 * @param serviceCode 接收短信号码
	 */
	public final void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}

	/**
	 * 设置游戏代码
	 * @param gameCode 游戏代码
	 */
	public final void setGameCode(String gameCode) {
		this.gameCode = gameCode;
	}

	/**
	 * 设置扣费金额.
	 * @param feeAmount 扣费金额, 分为单位.
	 */
	public final void setFeeAmount(int feeAmount) {
		this.feeAmount = feeAmount;
	}

	/**
	 * 设置提示信息.
	 * @param message 提示信息
	 */
	public final void setMessage(String message) {
		this.message = message;
	}

	public final void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	/**
	 * 获取激活时的费用.
	 * @return 返回激活时的费用
	 */
	public final long getCost() {
		return cost;
	}

	/**
	 * 设置激活费用.
	 * @param cost 激活费用
	 */
	public final void setCost(long cost) {
		this.cost = cost;
	}

	/**
	 * 获取渠道当前状态.
	 * @return 当前点状态
	 */
	public final String getStatus() {
		return status;
	}

	/**
	 * 设置当前点的状态，格式同getStatus().
	 * @param status 当前点状态
	 */
	public final void setStatus(String status) {
		this.status = status;
	}

	/**
	 * 获取渠道ID.
	 * @return 渠道ID 
	 */
	public final String getChannelId() {
		return channelId;
	}
}
