package com.baidu.speechsynthesizer.b;

/**
 * 播放器抽象基类
 * 
 */
public abstract class b {
	/**
	 * 是否已启动
	 */
	protected boolean started = false;

	/**
	 * 是否已通知播放开始
	 */
	protected boolean startNotified = false;

	/**
	 * 是否已暂停
	 */
	protected boolean paused = false;

	/**
	 * 流数据接收结束?
	 */ 
	protected boolean dataEnded = false;

	/**
	 * player 已经 stop, 防止重复 stop
	 */
	protected boolean stopped = false;

	/**
	 * player will stop? updating status handler task will not run
	 */
	protected volatile boolean stopping = false;

	/**
	 * 语音数据管理
	 */
	protected com.baidu.speechsynthesizer.data.a dataSource;

	/**
	 * 播放器监听器
	 */
	protected c_2 listener;

	/**
	 * stopping is volatile because AudioTrack callbacks read it while the play thread writes it.
	 */
	protected b(com.baidu.speechsynthesizer.data.a dataSource, c_2 listener) {
		this.dataSource = dataSource;
		this.listener = listener;
	}

	/**
	 * 开始播放
	 */
	public abstract void a();

	/**
	 * 停止播放
	 */
	public abstract void a(final boolean notify);

	/**
	 * 暂停播放
	 */
	public abstract void b();

}
