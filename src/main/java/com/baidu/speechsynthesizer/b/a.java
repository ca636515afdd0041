package com.baidu.speechsynthesizer.b;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.baidu.speechsynthesizer.publicutility.SpeechLogger;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 播放模块,支持暂停,继续和取消
 * 
 */
public class a extends b {

	/**
	 * Mono 16-bit PCM makes one frame exactly 2 bytes; every byte-to-frame conversion below (u /
	 * 2, m / 2) depends on this.
	 */
	private final int j = AudioFormat.CHANNEL_OUT_MONO;
	private final int k = AudioFormat.ENCODING_PCM_16BIT;

	/**
	 * 采样率
	 */
	private int l = 16000;

	/**
	 * 可以预加载的缓存
	 */
	private ByteBuffer s;
	
	
	/**
	 * audioTrack对应的buffer size
	 */
	private int n;
	
	/**
	 * 开始播放所需的最少数据 (200ms)
	 */
	private int m;
	/**
	 * 缓存容量 (10s)
	 */
	private int o;
	/**
	 * 低于此值时继续取数据 (2s)
	 */
	private int p;
	/**
	 * 达到此值时停止取数据 (5s)
	 */
	private int q;

	/**
	 * 已接收的字节数
	 */
	private int u = 0;
	/**
	 * 已写入 AudioTrack 的字节数
	 */
	private int v = 0;

	/**
	 * AudioTrack 访问锁
	 */
	private byte[] w = new byte[0];

	/**
	 * 播放音频
	 */
	private AudioTrack i;

	private a_2 t;
	private Handler r;

	/**
	 * Play thread. Its handler pulls chunks into s (msg 2), starts or resumes the track (msg 1),
	 * and writes buffered audio to the track (msg 4).
	 */
	class a_2 extends HandlerThread {

		public a_2(String name) {
			super(name);
		}

		@Override
		protected void onLooperPrepared() {
			super.onLooperPrepared();

			r = new Handler(getLooper()) {

				@Override
				@SuppressLint("NewApi")
				public void handleMessage(Message msg) {
					switch (msg.what) {

					case 2:// receive more data
						byte[] newData = a_4.e();
						// A null chunk means either the source has finished or no data is ready
						// yet.
						if (newData == null) {//没有取到数据,有以下几种原因
							if (a_4.c()) {// 1 结束了
								if (!f) {
									f = true;
									SpeechLogger.logD("no more data");
									if (!e) {
										a();
									}
								}
							} else {// 2. 还没结束, 等待新数据
								try {
									// Blocks the play thread for 100 ms, so messages 1 and 4 wait
									// too, before polling again.
									Thread.sleep(100);
								} catch (InterruptedException e) {
									SpeechLogger.logD("cancel wait package");
								}
								SpeechLogger.logV("wait for new data...");
								this.sendEmptyMessage(2);
							}
						} else {
							int bytesRead = newData.length;
							u += bytesRead;

							((Buffer) s).limit(s.position() + bytesRead);

							s.put(newData);

							SpeechLogger.logV(">>>>>>>>>>>> newData: "
									+ newData.length + " repository: "
									+ s.position());

							// 加载满逻辑
							if (c()) {
								SpeechLogger.logD("data buffered...");
								if (!e) {
									a();
								}
							} else {
								if (a_4.d()) {
									// 还有数据,还不够

									this.sendEmptyMessage(2);
									SpeechLogger
											.logD("lack data, try fetch...");
									break;
								} else {
									// Too little is buffered and a_4.d() is false, so the track is
									// paused. Playback restarts through a() once c() holds.
									synchronized (w) {
										if (i != null
												&& i.getState() == AudioTrack.STATE_INITIALIZED) {
											i.pause();
										}
									}
								}
							}

							// Fetching stops once 5 s is buffered (q) and resumes from msg 4 when
							// the buffer drops below 2 s (p).
							if (s.position() < q) {
								// 再获取下一次数据
								this.sendEmptyMessage(2);
							} else {
								this.removeMessages(2);
							}

						}
						break;// case 2

					case 1:

						// Resuming only plays once 200 ms is buffered or the source has finished.
						if (c()
								|| a_4.c()) {
							SpeechLogger.logV("played frames: "
									+ i.getPlaybackHeadPosition());
							if (h) {
								// 启动前播放一小段静音段
								i.write(new byte[n], 0,
										n);
							}

							a();
							SpeechLogger.logD("player play");
						}
						break;// case 1

					case 4:
					{
						
						// Once stopping, all pending work is dropped so nothing writes to the
						// track again.
						if(h) {
							this.removeCallbacksAndMessages(null);
							break;
						}
						
						synchronized (w) {
							if(i == null) {
								break;
							}
							
							if(i.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
								break;
							}
						}
						
						SpeechLogger.logV("repository: " + s.position()
								+ "/" + s.limit());

						
						if(s.position() < p && a_4.d()) {
							this.sendEmptyMessage(2);
						}
						
						 
						if (c()) {// 满足buffer size
							a(m);

						} else {
							//不够

							if (f) {
								// 数据真的不够了, 只能拿回来多少发多少了
								if (a(s.position())) {
									// Everything left has been written. Zero bytes of length n
									// push the tail through the track, and h stops further
									// periodic writes.
									if (s.position() == 0) {
										SpeechLogger.logD("will stop");
										h = true;
										
										i.write(new byte[n],
												0, n);

									}

									// With nothing received there is no end frame for a marker, so
									// b() uses frame 1 instead.
									if (u == 0) {// no data got at
																// all

										b();
									} else {

										synchronized (w) {
											if (i != null) {
												// u bytes / 2 = total frames. The marker fires when
												// the last received frame has played, for example
												// 64000 bytes → frame 32000.
												i.setNotificationMarkerPosition(u / 2);
												SpeechLogger.logD("track marker set at: "
														+ i
																.getNotificationMarkerPosition());
											}
										}
									}
								}
							} else {
								// 数据不够, 打回去要数据去
								this.sendEmptyMessage(2);
							}
						}
					}
						break;// case 4
					}
				}

				/**
				 * 
				 * @return 是否写入成功
				 */
				private boolean a(int length) {

					// Writes the first length bytes. compact() then moves the unwritten rest to
					// the front, so position becomes oldPos - bytesWritten (10000 - 6400 → 3600).
					int oldPos = s.position();
					byte[] buf = new byte[length];

					((Buffer) s).position(0);

					s.get(buf, 0, length);

					int offset = 0, bytesWritten = 0;
					bytesWritten = i
							.write(buf, offset, buf.length);
					SpeechLogger.logV("write bytes: " + bytesWritten);
					// A negative return is an error code. Playback is ended through the frame-1
					// marker path.
					if (bytesWritten < 0) {
						SpeechLogger.logE("track.write ret < 0, will stop");
						h = true;

						
						b();

						return false;
					}

					v += bytesWritten;

					int percent = a_4.b(v);

					SpeechLogger.logV("onPlayProgressChange: " + percent);

					b.a(a.this, percent);

					((Buffer) s).position(bytesWritten);
					((Buffer) s).limit(oldPos);

					s.compact();

					SpeechLogger.logV("<<<<<<<<<<<< consumed data: "
							+ bytesWritten);

					return true;
				}

				private void a() {

					// d makes the start callback fire once per run.
					if (!d) {
						d = true;
						b.a(a.this);
					}

					synchronized (w) {
						if (i != null
								&& i.getState() == AudioTrack.STATE_INITIALIZED) {
							i.play();

							// Starts the write loop. Each periodic notification then re-posts msg
							// 4.
							this.sendEmptyMessage(4);
							
						}
					}
					
				}

				private void b() {
					synchronized (w) {
						if (i != null) {
							// The zero bytes written next carry the head past frame 1, so
							// onMarkerReached fires and stops the player.
							i.setNotificationMarkerPosition(1); // 1 be reached
							SpeechLogger.logD("track marker set at: "
									+ i
											.getNotificationMarkerPosition());

							i.write(new byte[n], 0,
									n);
						}
					}

				}
			};
			
			r.sendEmptyMessage(2);//开始获取数据
			
		}

	}// a_2

	/**
	 * 
	 * @param dataSource audio data from
	 * @param outPutAudioPcmInfo
	 * @param listener
	 */
	public a(com.baidu.speechsynthesizer.data.a dataSource,
			com.baidu.speechsynthesizer.a.a outPutAudioPcmInfo,
			c_2 listener) {
		super(dataSource, listener);

		String sample_rate = (String) outPutAudioPcmInfo.a().get(
				"sample_rate");
		if (sample_rate != null && sample_rate.equals("1")) {
			l = 8000;
		}

		// Bytes per ms × 200. At 16000 Hz: 32 × 200 = 6400; at 8000 Hz: 3200.
		m = (l * 2 / 1000) * 200; // 200ms
		// At 16000 Hz: o = 320000, p = 64000, q = 160000 bytes.
		o = (l * 2) * 10; // 10s

		p = l * 2 * 2; //2s
		q = l * 2 * 5; //5s
		
		s = ByteBuffer.allocate(o);// 10s

		n = AudioTrack.getMinBufferSize(l,
				j, k);

		SpeechLogger.logV("min buffer size = " + n);

		// The track buffer is at least one 200 ms write (m).
		n = m < n ? n
				: m;// 取大的

		SpeechLogger.logV("buffer size = " + n);
		SpeechLogger.logV("max size = " + o);
		i = new AudioTrack(AudioManager.STREAM_MUSIC,
				l, j, k, //
				n, AudioTrack.MODE_STREAM);

		i.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {

			@Override
			public void onPeriodicNotification(AudioTrack track) {
				if (!h) {
					SpeechLogger.logV("keep running");
					r.sendEmptyMessage(4);
				}
			}

			@Override
			public void onMarkerReached(AudioTrack track) {
				// Reaching the marker means all received audio has played.
				h = true;

				try {

					SpeechLogger.logV("marker set at frame: "
							+ track.getNotificationMarkerPosition());
					SpeechLogger.logV("played frames: "
							+ track.getPlaybackHeadPosition());
				} catch (IllegalStateException e) {
					SpeechLogger.logV("sorry, the track is corrupted, position unkown");
				}

				a.this.a(true);

				SpeechLogger.logD("player stopped");

			}
		});
		// Period is in frames. m / 2 frames equals m bytes, so a notification fires every 200 ms
		// played and requests one more m-byte write.
		int notificationPeriod = m / 2;
		i.setPositionNotificationPeriod(notificationPeriod);
	}

	@SuppressLint("NewApi")
	@Override
	public void a() {

		// The first call creates the play thread, which begins fetching. Later calls resume from
		// pause.
		if (!c) {

			if (t != null && r != null) {
				t.quit();
				t = null;
			}

			t = new a_2("AudioTrackPlayThread");

			try {
				t.start();

			} catch (OutOfMemoryError e) {
				SpeechLogger.logE("OutOfMemoryError! TTS Abort");
			}

			c = true;
			g = false;
			h = false;
		} else {
			e = false;
			b.c(this);

			r.sendEmptyMessage(1);
			r.sendEmptyMessage(4);
		}
	}

	/**
	 * 播放是否可以开始
	 */
	private boolean c() {

		return s.position() >= m;
	}

	@Override
	public void b() {
	
		e = true;

		synchronized (w) {
			if (i == null
					|| i.getState() != AudioTrack.STATE_INITIALIZED) {
				return;
			}

			i.pause();
		}

		b.b(this);
	}

	@SuppressLint("NewApi")
	@Override
	public void a(final boolean notify) {
		
		SpeechLogger.logD("player will stop");
		
		// g makes repeated stops a no-op.
		if (g) {
			SpeechLogger.logV("player has stopped, return");
			return;
		}

		g = true;
		h = true;

		// Messages are cleared and the thread is joined before the track is released, so no
		// handler code touches a released track.
		// Before any start there is no thread; right after a start its handler may not exist yet,
		// and quit drops what it then queues.
		if (r != null) {
			r.removeCallbacksAndMessages(null);
		}
		if (t != null) {
			t.quit();
			SpeechLogger.logV("audioPlayThread quit");
			try {
				t.join();
			} catch (InterruptedException e) {

			}
		}

		SpeechLogger.logV("audioPlayThread joined");

		synchronized (w) {

			if (i != null
					&& i.getState() == AudioTrack.STATE_INITIALIZED) {
				i.setStereoVolume(0, 0);

				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
				}

				i.pause();

				i.flush();
				i.release();
				i = null;
			}
		}
		
		
		SpeechLogger.logV("track released");

		if (d) {
			d = false;

			if (notify) {
				b.d(a.this);

			}
		}

		c = false;

		f = false;

		t = null;
		r = null;
		
		s = null;
		System.gc();

	}
}
