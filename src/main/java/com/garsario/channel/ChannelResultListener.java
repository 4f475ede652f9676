/*
 * Handles a channel lookup result by updating PaymentCanvas. On code 0 it derives the SMS counters
 * from the fee amount and the RMS_LT_SMS record and moves to state 2; on codes 1 to 3 it moves
 * state 0 to 1.
 */
package com.garsario.channel;

/**
 * GetChannelListener的默认实现.
 */
final class ChannelResultListener implements GetChannelListener {
	/**
	 * 上级管理器.
	 */
	private PaymentCanvas manager;
	
	
	/**
	 * 构造器.
	 */
	ChannelResultListener(PaymentCanvas manager) {
		this.manager = manager;
	}

	
	/**
	 * 获取到channel结果时，会调用这个方法.
	 */
	public final void onChannelResult(byte result) {
		PaymentCanvas.setSubState(manager, result);
		switch (result) {
		case 0: // 获取成功
			PaymentCanvas.smsTotal = 0 / PaymentCanvas.channel.getFeeAmount();
			if (PaymentCanvas.smsTotal <= 0)
				PaymentCanvas.smsTotal = 1;
			// 计算已发送的条数
			String temp;
			ChannelStore.load(ChannelStore.RMS_LT_SMS);
			if(LTSMS.cache == null || LTSMS.cache.size() == 0 || (temp = (String) LTSMS.cache.get(String.valueOf(0))) == null)
				temp = "0|0|0";
			// The sent count is the first field of the "sent|total" entry under key 0, divided by
			// the fee; e.g. "400|600" with fee 200 gives 2.
			PaymentCanvas.sentCount =
				Integer.parseInt(temp.substring(0,temp.indexOf("|"))) / PaymentCanvas.channel.getFeeAmount(); 
			ChannelStore.saveChannel(null);
			
			manager.state = 2;
			break;
		case 1: // 各种错误，直接显示错误
		case 2:
		case 3:
			if (manager.state == 0)
				manager.state = 1;
			break;
		}
	}

}
