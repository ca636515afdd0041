/*
 * A started service that mirrors the download progress held in UpdateManager.loading_process as an
 * ongoing notification. onStartCommand builds the notification and its custom view once, then
 * posts refresh. refresh reads the shared progress every 500 ms on the main thread and redraws the
 * text and bar. On reaching 100 it removes the notification and stops the service; onDestroy
 * removes any refresh still pending.
 */
package com.belnotec.base;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.belnotec.tools.UpdateManager;
import com.velravex.activity.R;

/**
 * 后台下载：在通知栏显示 UpdateManager 的下载进度，到 100 时结束
 */
public class DownloadService extends Service {
	private static final int NOTIFY_ID = 0x0102;
	private NotificationManager nm;
	private Notification notification;
	private RemoteViews views;
	private Handler handler = new Handler();

	/**
	 * Reposts itself until progress reaches 100; all three notification fields must be set by
	 * onStartCommand first.
	 */
	private Runnable refresh = new Runnable() {
		@Override
		public void run() {
			int process = UpdateManager.loading_process;
			if (process >= 100) {
				nm.cancel(NOTIFY_ID);
				stopSelf();
				return;
			}
			// Example: a value of 42 shows 已下载42% and fills 42 of 100 on the bar.
			views.setTextViewText(R.id.n_text, "已下载" + process + "%");
			views.setProgressBar(R.id.n_progress, 100, process, false);
			nm.notify(NOTIFY_ID, notification);
			handler.postDelayed(this, 500);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int icon = intent.getIntExtra("IconResource", R.drawable.ic_launcher);
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		views = new RemoteViews(getPackageName(), R.layout.notification_version);
		views.setImageViewResource(R.id.IconResource, icon);
		views.setTextViewText(R.id.n_title, getString(R.string.app_name) + " 正在下载");
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel("download", "下载",
					NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, "download");
		} else {
			builder = new Notification.Builder(this);
		}
		notification = builder.setSmallIcon(icon).setContent(views).setOngoing(true).build();
		// Removing first keeps a second start from running two refresh loops at once.
		handler.removeCallbacks(refresh);
		handler.post(refresh);
		// The system does not recreate the service on its own if it is killed.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(refresh);
		super.onDestroy();
	}
}
