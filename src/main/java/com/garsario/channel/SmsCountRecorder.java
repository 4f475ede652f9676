/*
 * Sends one charge SMS to the point's service code, with the game code as body plus '#', the CP ID
 * and the channel ID when the point is not enabled. Then it moves the PaymentCanvas to state 4
 * whatever the outcome.
 */
package com.garsario.channel;

import java.util.Hashtable;

/**
 * 发送扣费短信并记录扣费金额的任务.
 * 
 * 
 */
final class SmsCountRecorder implements Runnable {
	/**
	 * 上层管理器.
	 */
	private PaymentCanvas manager;

	/**
	 * 构造器.
	 * @param manager 管理器
	 */
	SmsCountRecorder(PaymentCanvas manager) {
		this.manager = manager;
	}

	/**
	 * 发送短信并记录扣费金额.
	 */
	public void run() {
		// 拼接短信内容
		StringBuffer temp = new StringBuffer();
		temp.append(PaymentCanvas.channel.getGameCode());
		
		// 未开启时附加渠道信息
		if (!PaymentCanvas.channel.isEnabled()) {
			temp.append("#");
			temp.append(ChannelInfo.CP_ID);
			temp.append(PaymentCanvas.channel.getChannelId());
		}
		
		PaymentCanvas.sendSms(PaymentCanvas.channel.getServiceCode(),
				temp.toString());
		
		// 保存已发信息到持久化存储中
		if (PaymentCanvas.sendStatus == 0) {
			final int money = PaymentCanvas.channel.getFeeAmount();
			if(LTSMS.cache == null)
				LTSMS.cache = new Hashtable();
			
			String records;
			int sent, total;
			if((records = (String) LTSMS.cache.get(String.valueOf(0))) == null) {
				sent = 0;
				total = 0;
			} else {
				sent = Integer.parseInt(records.substring(0, records.indexOf("|")));
				total = Integer.parseInt(records.substring(records.indexOf("|") + 1));	
			}
			// Both fields of the key-0 entry grow by the fee; e.g. "200|400" with fee 200 becomes
			// "400|600".
			records = new StringBuffer(String.valueOf(sent + money)).append("|")
				.append(String.valueOf(total + money)).toString();
			LTSMS.cache.put(String.valueOf(0), records);
			
			// The total is written to RMS at once, so it persists across runs, and
			// ChannelResultListener reads it back from there.
			ChannelStore.save(ChannelStore.RMS_LT_SMS);
			// 更新状态
			PaymentCanvas.sentCount++;
		}
		manager.state = 4;
	}

}
