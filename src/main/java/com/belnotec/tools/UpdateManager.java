/*
 * Downloads a newer APK, shows its progress, checks that its signatures match the installed app,
 * then hands it to the system installer. The map supplies "name" for the file, "url" and "intro".
 * showNoticeDialog leads to Beginning, which builds the progress views and dialog before starting
 * a worker thread running doDownloadTheFile_test. The worker reports through sendMsg to handler,
 * which updates pb, tv and alertdialog on the thread that created this object. That thread
 * therefore needs a Looper, and the views must exist before the first message arrives.
 */
package com.belnotec.tools;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belnotec.base.DownloadService;
import com.velravex.activity.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;

/**
 * 版本更新配置
 */

public class UpdateManager {
	/**
	 * Holds the last percentage from a progress message. It is static, so every instance shares
	 * it.
	 */
	public static int loading_process = 0;
	private String mSavePath; // apk下载路径
	private AlertDialog alertdialog;
	private ProgressBar pb;
	private TextView tv;
	private Context mContext;
	private int IconResource;
	HashMap<String, String> mHashMap = null;

	/**
	 * Message codes: -1 carries an "error" string in its data, 1 carries the percentage in arg1,
	 * and 2 means the file is ready to install.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// While the handling thread is interrupted, every message is ignored.
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case -1: {
					String error = msg.getData().getString("error");
					WcToast.Shortshow(mContext, "error" + error);
					break;// 下载失败
				}
				case 1: {
					pb.setProgress(msg.arg1);
					loading_process = msg.arg1;
					tv.setText("已为您加载了：" + loading_process + "%");
					break;
				}
				case 2: {
					alertdialog.dismiss();
					File apkfile = new File(mSavePath, mHashMap.get("name"));
					WcToast.l(apkfile.toString());
					// The installer is launched only when the downloaded APK's signatures equal
					// the installed app's; otherwise only a toast is shown.
					if (!hasSameSignature(apkfile)) {
						WcToast.Shortshow(mContext, "安装包校验失败");
						break;
					}
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// NEW_TASK is needed because mContext need not be an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(apkfile),
							"application/vnd.android.package-archive");
					mContext.startActivity(intent);
					WcToast.l("开始安装");
					break;// 下载完成，开始安装
				}
				default:
					break;
				}
			}
			super.handleMessage(msg);
		}

	};


	/**
	 * Returns false when the archive cannot be parsed, carries no signatures, or this package
	 * cannot be found. Otherwise Arrays.equals compares both signature arrays element by element,
	 * in order.
	 */
	private boolean hasSameSignature(File apkfile) {
		PackageManager pm = mContext.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getPath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(
					mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public UpdateManager(Context context, HashMap<String, String> map, int IconResource) {
		mContext = context;
		mHashMap = map;
		this.IconResource = IconResource;
		// The APK lives in a fixed folder on external storage under the map's "name". Any older
		// file with that name is deleted, and the folder is created if it is missing.
		mSavePath = Environment.getExternalStorageDirectory().getPath() + "/"
				+ "MyControlApplication" + "/app/";
		File apkFile = new File(mSavePath, mHashMap.get("name"));
		if (apkFile.exists()) {
			apkFile.delete();
		}
		File dirFile = new File(mSavePath);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
	}

	@SuppressLint("NewApi")
	public void showNoticeDialog(final long size) {
		AlertDialog.Builder builder;
		// Builds before API 11 lack the Builder constructor that takes a theme, so they use the
		// default one.
		if (Integer.parseInt(android.os.Build.VERSION.SDK) < 11) {
			builder = new AlertDialog.Builder(mContext);
		} else {
			builder = new AlertDialog.Builder(mContext,
					AlertDialog.THEME_HOLO_LIGHT);
		}
		builder.setTitle(R.string.soft_update_title);
		builder.setMessage(mHashMap.get("intro") + '\n'
				+ mContext.getResources().getString(R.string.soft_update_info));
		builder.setPositiveButton(R.string.soft_update_updatebtn,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// size is passed on unchanged as the byte offset where the download
						// resumes.
						Beginning(size);
					}
				});
		builder.setNegativeButton(R.string.soft_update_later,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}

	@SuppressLint("NewApi")
	public void Beginning(final long size) {
		/* 显示更新进度视图 */
		LinearLayout ll = (LinearLayout) LayoutInflater.from(mContext).inflate(
				R.layout.layout_loadapk, null);
		pb = (ProgressBar) ll.findViewById(R.id.down_pb);
		tv = (TextView) ll.findViewById(R.id.tv);
		/* 下载进度 */
		AlertDialog.Builder builder;
		if (Integer.parseInt(android.os.Build.VERSION.SDK) < 11) {
			builder = new AlertDialog.Builder(mContext);
		} else {
			builder = new AlertDialog.Builder(mContext,
					AlertDialog.THEME_HOLO_LIGHT);
		}
		builder.setView(ll);
		builder.setTitle("下载进度提示");
		// The dialog can be closed only by this button. It starts DownloadService with the icon
		// id, while the worker thread keeps downloading.
		builder.setCancelable(false);
		builder.setNegativeButton("后台下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(mContext, DownloadService.class);
				intent.putExtra("IconResource", IconResource);
				mContext.startService(intent);
				dialog.dismiss();
			}
		});

		alertdialog = builder.create();
		alertdialog.show();
		new Thread() {// 开启新线程开始下载
			public void run() {
				doDownloadTheFile_test(size);
			};
		}.start();

	}

	// 断点下载
	public void doDownloadTheFile_test(long size) {
		String url = mHashMap.get("url");
		HttpClient client = new DefaultHttpClient();
		RandomAccessFile fos = null;
		try {
			HttpClient client_test = new DefaultHttpClient();
			HttpGet request = new HttpGet(url);
			HttpGet request_test = new HttpGet(url);
			org.apache.http.HttpResponse response_test = client_test
					.execute(request_test);
			// 更新总长度
			long fileSize = response_test.getEntity().getContentLength();
			client_test.getConnectionManager().shutdown();
			// A separate first GET reads the total length. If that length is nonzero and equals
			// size, nothing is fetched and the install message is sent at once. Otherwise a Range
			// request for bytes size..fileSize is written into the file starting at offset size.
			if (fileSize != 0 && fileSize == size) {
				sendMsg(2, 0); // 文件已存在，直接打开
				return;
			}
			Header header_size = new BasicHeader("Range", "bytes=" + size
					+ "-" + fileSize);
			request.addHeader(header_size);
			org.apache.http.HttpResponse response = client.execute(request);
			InputStream is = response.getEntity().getContent();
			if (is == null) {
				throw new RuntimeException("stream is null");
			}
			File myTempFile = new File(mSavePath, mHashMap.get("name"));
			fos = new RandomAccessFile(myTempFile, "rw");
			// 从已下载的位置继续写入
			fos.seek(size);
			byte buf[] = new byte[1024];
			long downloadfilesize = 0;
			do {
				int numread = is.read(buf);
				if (numread <= 0) {
					break;
				}
				fos.write(buf, 0, numread);
				// 当文件下载进度发生改变时会调用下面的方法
				if (handler != null) {
					downloadfilesize += numread;
					// The percentage counts bytes already present. With size 1024, fileSize 4096
					// and 1024 bytes read here, (1024+1024)/4096 gives 50.
					double percent = ((double) (downloadfilesize + size) / (double) fileSize);
					sendMsg(1, (int) (100 * percent));
				}
			} while (true);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			// A failure sends -1 with the exception text and returns, so the install message is
			// skipped; the finally block still runs first.
			Message msg = handler.obtainMessage(-1); // 下载失败
			msg.getData().putString("error", e.toString());
			handler.sendMessage(msg);
			return;
		} finally {
			// The file and the connection, with its stream, are released on failure too.
			client.getConnectionManager().shutdown();
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached only after the read loop ends without an exception and after the finally block
		// has closed the file.
		sendMsg(2, 0);

	}

	// 给handler发送消息
	private void sendMsg(int flag, int c) {
		// Messages are delivered on handler's thread, so the worker never touches the views
		// directly.
		Message msg = new Message();
		msg.what = flag;
		msg.arg1 = c;
		handler.sendMessage(msg);
	}
}
