/**
 * 援护：宠物是否参战
 */
final class Support {
	/**
	 * Starts true, so pets take part until something sets it false.
	 */
	static boolean enabled = true;
}
