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
	 * Mono 16-bit PCM makes one frame exactly 2 bytes; every byte-to-frame conversion below
	 * (receivedBytes / 2, minPlaySize / 2) depends on this.
	 */
	private final int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
	private final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

	/**
	 * 采样率
	 */
	private int sampleRate = 16000;

	/**
	 * 可以预加载的缓存
	 */
	private ByteBuffer buffer;
	
	
	/**
	 * audioTrack对应的buffer size
	 */
	private int trackBufferSize;
	
	/**
	 * 开始播放所需的最少数据 (200ms)
	 */
	private int minPlaySize;
	/**
	 * 缓存容量 (10s)
	 */
	private int bufferCapacity;
	/**
	 * 低于此值时继续取数据 (2s)
	 */
	private int resumeFetchSize;
	/**
	 * 达到此值时停止取数据 (5s)
	 */
	private int stopFetchSize;

	/**
	 * 已接收的字节数
	 */
	private int receivedBytes = 0;
	/**
	 * 已写入 AudioTrack 的字节数
	 */
	private int writtenBytes = 0;

	/**
	 * AudioTrack 访问锁
	 */
	private byte[] trackLock = new byte[0];

	/**
	 * 播放音频
	 */
	private AudioTrack audioTrack;

	private PlayThread playThread;
	private Handler playHandler;

	/**
	 * Play thread. Its handler pulls chunks into buffer (msg 2), starts or resumes the track
	 * (msg 1), and writes buffered audio to the track (msg 4).
	 */
	class PlayThread extends HandlerThread {

		public PlayThread(String name) {
			super(name);
		}

		@Override
		protected void onLooperPrepared() {
			super.onLooperPrepared();

			playHandler = new Handler(getLooper()) {

				@Override
				@SuppressLint("NewApi")
				public void handleMessage(Message msg) {
					switch (msg.what) {

					case 2:// receive more data
						byte[] newData = dataSource.e();
						// A null chunk means either the source has finished or no data is ready
						// yet.
						if (newData == null) {//没有取到数据,有以下几种原因
							if (dataSource.c()) {// 1 结束了
								if (!dataEnded) {
									dataEnded = true;
									SpeechLogger.logD("no more data");
									if (!paused) {
										startTrack();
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
							receivedBytes += bytesRead;

							((Buffer) buffer).limit(buffer.position() + bytesRead);

							buffer.put(newData);

							SpeechLogger.logV(">>>>>>>>>>>> newData: "
									+ newData.length + " repository: "
									+ buffer.position());

							// 加载满逻辑
							if (canPlay()) {
								SpeechLogger.logD("data buffered...");
								if (!paused) {
									startTrack();
								}
							} else {
								if (dataSource.d()) {
									// 还有数据,还不够

									this.sendEmptyMessage(2);
									SpeechLogger
											.logD("lack data, try fetch...");
									break;
								} else {
									// Too little is buffered and dataSource.d() is false, so the
									// track is paused. Playback restarts through startTrack() once
									// canPlay() holds.
									synchronized (trackLock) {
										if (audioTrack != null
												&& audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
											audioTrack.pause();
										}
									}
								}
							}

							// Fetching stops once 5 s is buffered (stopFetchSize) and resumes from
							// msg 4 when the buffer drops below 2 s (resumeFetchSize).
							if (buffer.position() < stopFetchSize) {
								// 再获取下一次数据
								this.sendEmptyMessage(2);
							} else {
								this.removeMessages(2);
							}

						}
						break;// case 2

					case 1:

						// Resuming only plays once 200 ms is buffered or the source has finished.
						if (canPlay()
								|| dataSource.c()) {
							SpeechLogger.logV("played frames: "
									+ audioTrack.getPlaybackHeadPosition());
							if (stopping) {
								// 启动前播放一小段静音段
								audioTrack.write(new byte[trackBufferSize], 0,
										trackBufferSize);
							}

							startTrack();
							SpeechLogger.logD("player play");
						}
						break;// case 1

					case 4:
					{
						
						// Once stopping, all pending work is dropped so nothing writes to the
						// track again.
						if(stopping) {
							this.removeCallbacksAndMessages(null);
							break;
						}
						
						synchronized (trackLock) {
							if(audioTrack == null) {
								break;
							}
							
							if(audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
								break;
							}
						}
						
						SpeechLogger.logV("repository: " + buffer.position()
								+ "/" + buffer.limit());

						
						if(buffer.position() < resumeFetchSize && dataSource.d()) {
							this.sendEmptyMessage(2);
						}
						
						 
						if (canPlay()) {// 满足buffer size
							writeToTrack(minPlaySize);

						} else {
							//不够

							if (dataEnded) {
								// 数据真的不够了, 只能拿回来多少发多少了
								if (writeToTrack(buffer.position())) {
									// Everything left has been written. Zero bytes of length
									// trackBufferSize push the tail through the track, and stopping
									// ends further periodic writes.
									if (buffer.position() == 0) {
										SpeechLogger.logD("will stop");
										stopping = true;
										
										audioTrack.write(new byte[trackBufferSize],
												0, trackBufferSize);

									}

									// With nothing received there is no end frame for a marker, so
									// stopAtFirstFrame() uses frame 1 instead.
									if (receivedBytes == 0) {// no data got at
																// all

										stopAtFirstFrame();
									} else {

										synchronized (trackLock) {
											if (audioTrack != null) {
												// receivedBytes / 2 = total frames. The marker
												// fires when the last received frame has played,
												// for example 64000 bytes → frame 32000.
												audioTrack.setNotificationMarkerPosition(receivedBytes / 2);
												SpeechLogger.logD("track marker set at: "
														+ audioTrack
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
				private boolean writeToTrack(int length) {

					// Writes the first length bytes. compact() then moves the unwritten rest to
					// the front, so position becomes oldPos - bytesWritten (10000 - 6400 → 3600).
					int oldPos = buffer.position();
					byte[] buf = new byte[length];

					((Buffer) buffer).position(0);

					buffer.get(buf, 0, length);

					int offset = 0, bytesWritten = 0;
					bytesWritten = audioTrack
							.write(buf, offset, buf.length);
					SpeechLogger.logV("write bytes: " + bytesWritten);
					// A negative return is an error code. Playback is ended through the frame-1
					// marker path.
					if (bytesWritten < 0) {
						SpeechLogger.logE("track.write ret < 0, will stop");
						stopping = true;

						
						stopAtFirstFrame();

						return false;
					}

					writtenBytes += bytesWritten;

					int percent = dataSource.b(writtenBytes);

					SpeechLogger.logV("onPlayProgressChange: " + percent);

					listener.a(a.this, percent);

					((Buffer) buffer).position(bytesWritten);
					((Buffer) buffer).limit(oldPos);

					buffer.compact();

					SpeechLogger.logV("<<<<<<<<<<<< consumed data: "
							+ bytesWritten);

					return true;
				}

				private void startTrack() {

					// startNotified makes the start callback fire once per run.
					if (!startNotified) {
						startNotified = true;
						listener.a(a.this);
					}

					synchronized (trackLock) {
						if (audioTrack != null
								&& audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
							audioTrack.play();

							// Starts the write loop. Each periodic notification then re-posts msg
							// 4.
							this.sendEmptyMessage(4);
							
						}
					}
					
				}

				private void stopAtFirstFrame() {
					synchronized (trackLock) {
						if (audioTrack != null) {
							// The zero bytes written next carry the head past frame 1, so
							// onMarkerReached fires and stops the player.
							audioTrack.setNotificationMarkerPosition(1); // 1 be reached
							SpeechLogger.logD("track marker set at: "
									+ audioTrack
											.getNotificationMarkerPosition());

							audioTrack.write(new byte[trackBufferSize], 0,
									trackBufferSize);
						}
					}

				}
			};
			
			playHandler.sendEmptyMessage(2);//开始获取数据
			
		}

	}// PlayThread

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
			sampleRate = 8000;
		}

		// Bytes per ms × 200. At 16000 Hz: 32 × 200 = 6400; at 8000 Hz: 3200.
		minPlaySize = (sampleRate * 2 / 1000) * 200; // 200ms
		// At 16000 Hz: bufferCapacity = 320000, resumeFetchSize = 64000,
		// stopFetchSize = 160000 bytes.
		bufferCapacity = (sampleRate * 2) * 10; // 10s

		resumeFetchSize = sampleRate * 2 * 2; //2s
		stopFetchSize = sampleRate * 2 * 5; //5s
		
		buffer = ByteBuffer.allocate(bufferCapacity);// 10s

		trackBufferSize = AudioTrack.getMinBufferSize(sampleRate,
				channelConfig, audioFormat);

		SpeechLogger.logV("min buffer size = " + trackBufferSize);

		// The track buffer is at least one 200 ms write (minPlaySize).
		trackBufferSize = minPlaySize < trackBufferSize ? trackBufferSize
				: minPlaySize;// 取大的

		SpeechLogger.logV("buffer size = " + trackBufferSize);
		SpeechLogger.logV("max size = " + bufferCapacity);
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
				sampleRate, channelConfig, audioFormat, //
				trackBufferSize, AudioTrack.MODE_STREAM);

		audioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {

			@Override
			public void onPeriodicNotification(AudioTrack track) {
				if (!stopping) {
					SpeechLogger.logV("keep running");
					playHandler.sendEmptyMessage(4);
				}
			}

			@Override
			public void onMarkerReached(AudioTrack track) {
				// Reaching the marker means all received audio has played.
				stopping = true;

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
		// Period is in frames. minPlaySize / 2 frames equals minPlaySize bytes, so a notification
		// fires every 200 ms played and requests one more minPlaySize-byte write.
		int notificationPeriod = minPlaySize / 2;
		audioTrack.setPositionNotificationPeriod(notificationPeriod);
	}

	@SuppressLint("NewApi")
	@Override
	public void a() {

		// The first call creates the play thread, which begins fetching. Later calls resume from
		// pause.
		if (!started) {

			if (playThread != null && playHandler != null) {
				playThread.quit();
				playThread = null;
			}

			playThread = new PlayThread("AudioTrackPlayThread");

			try {
				playThread.start();

			} catch (OutOfMemoryError e) {
				SpeechLogger.logE("OutOfMemoryError! TTS Abort");
			}

			started = true;
			stopped = false;
			stopping = false;
		} else {
			paused = false;
			listener.c(this);

			playHandler.sendEmptyMessage(1);
			playHandler.sendEmptyMessage(4);
		}
	}

	/**
	 * 播放是否可以开始
	 */
	private boolean canPlay() {

		return buffer.position() >= minPlaySize;
	}

	@Override
	public void b() {
	
		paused = true;

		synchronized (trackLock) {
			if (audioTrack == null
					|| audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
				return;
			}

			audioTrack.pause();
		}

		listener.b(this);
	}

	@SuppressLint("NewApi")
	@Override
	public void a(final boolean notify) {
		
		SpeechLogger.logD("player will stop");
		
		// stopped makes repeated stops a no-op.
		if (stopped) {
			SpeechLogger.logV("player has stopped, return");
			return;
		}

		stopped = true;
		stopping = true;

		// Messages are cleared and the thread is joined before the track is released, so no
		// handler code touches a released track.
		// Before any start there is no thread; right after a start its handler may not exist yet,
		// and quit drops what it then queues.
		if (playHandler != null) {
			playHandler.removeCallbacksAndMessages(null);
		}
		if (playThread != null) {
			playThread.quit();
			SpeechLogger.logV("audioPlayThread quit");
			try {
				playThread.join();
			} catch (InterruptedException e) {

			}
		}

		SpeechLogger.logV("audioPlayThread joined");

		synchronized (trackLock) {

			if (audioTrack != null
					&& audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
				audioTrack.setStereoVolume(0, 0);

				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
				}

				audioTrack.pause();

				audioTrack.flush();
				audioTrack.release();
				audioTrack = null;
			}
		}
		
		
		SpeechLogger.logV("track released");

		if (startNotified) {
			startNotified = false;

			if (notify) {
				listener.d(a.this);

			}
		}

		started = false;

		dataEnded = false;

		playThread = null;
		playHandler = null;
		
		buffer = null;
		System.gc();

	}
}
