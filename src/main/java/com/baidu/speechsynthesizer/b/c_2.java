package com.baidu.speechsynthesizer.b;

/**
 * 播放器监听器
 * 
 *
 */
public interface c_2 {
	/**
	 * 播放开始
	 */
	void a(b player);

	/**
	 * 播放中...
	 */
	void a(b player, int percent);

	/**
	 * 播放暂停
	 */
	void b(b player);

	/**
	 * 播放继续
	 */
	void c(b player);
	
	/**
	 * 播放结束
	 */
	void d(b player);
}
