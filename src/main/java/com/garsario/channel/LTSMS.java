package com.garsario.channel;

import java.util.Hashtable;

/**
 * 负责记录短信发送情况.
 * 
 */
public class LTSMS {
	/**
	 * 缓存的各个支付点的扣费情况 <br>
	 * 值的格式为：两个以|分隔的累计扣费金额
	 */
	static Hashtable cache;
}
