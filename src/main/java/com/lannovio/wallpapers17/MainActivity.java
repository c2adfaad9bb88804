/*
 * Shows one of max_girl_num bundled drawables named pic_<n>. It starts at a random index, and
 * buttons step forward or back with wraparound, set the current image as wallpaper, or save every
 * image to external storage. The save button starts hidden. The ad listener reveals it only after
 * the user both opened the ad's full screen and left the app through it, and then dismissed it. A
 * background thread calls showToast every second, and showToast shows a reminder on the UI thread
 * at quarter-minute marks. saveAllImage runs on a worker thread and reports success back through
 * the handler with message code 0.
 */
package com.lannovio.wallpapers17;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Random;

public class MainActivity extends Activity
{
	// 主要变量
	public ImageView imageCurrentPic = null; // 显示壁纸
	/**
	 * Index of the displayed image; the navigation handlers keep it within 0 to max_girl_num - 1,
	 * and the wallpaper button uses it.
	 */
	public int girlID = 0; // 女郎ID
	private Button frontButton = null; // 前一页
	private Button backButton = null; // 后一页
	private Button saveButton = null; // 保存所有壁纸
	private Button wallButton = null; // 设置为壁纸
	private AdView adView = null; // 广告控件
	/**
	 * Set by onLeaveApplication; together with adScreenPresented it gates revealing the save
	 * button and suppresses the reminder toasts.
	 */
	private Boolean adClicked = false; // 是否点击过广告
	private Boolean adScreenPresented = false; // 广告页面是否出现过
	private Thread thread = null; // 启动toast线程
	/**
	 * Created with the activity, so it is bound to that thread's looper. This lets saveAllImage,
	 * which runs on a worker thread, get its completion toast shown there.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 0)
			{
				Toast.makeText(getApplicationContext(),
						getString(R.string.message2), Toast.LENGTH_LONG).show();
			}
		}
	}; // 异步handler
	/**
	 * Counts quarter-minute ticks seen by showToast, not toasts shown; it grows even while the
	 * toast is suppressed.
	 */
	private int showtime = 0; // 展示次数

	/**
	 * 初始化广告
	 */
	private void initAD()
	{
		adView = (AdView) findViewById(R.id.adView);
		adClicked = false;
		adScreenPresented = false;
		// Only onDismissScreen changes the UI. The other callbacks just record flags, so the ad
		// must first be presented and clicked through before a dismissal has any effect.
		adView.setAdListener(new AdListener()
		{
			@Override
			public void onDismissScreen(Ad arg0)
			{
				// Both flags are needed: opening the ad screen and closing it without leaving the
				// app leaves adClicked false, so the banner stays and saving stays hidden.
				if (adClicked && adScreenPresented)
				{
					adView.setVisibility(View.GONE);
					saveButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1)
			{
			}

			@Override
			public void onLeaveApplication(Ad arg0)
			{
				adClicked = true;
			}

			@Override
			public void onPresentScreen(Ad arg0)
			{
				adScreenPresented = true;
			}

			@Override
			public void onReceiveAd(Ad arg0)
			{
				
			}
		});
		adView.loadAd(new AdRequest());

	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Ends the polling loop in onCreate, whose while condition checks the interrupt flag.
		thread.interrupt();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * 创建时执行
	 */
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Resets both ad flags before the banner starts loading, so each new activity must earn
		// the save button again.
		initAD();
		showtime = 0;

		// 绑定控件，随机选取初始图片
		imageCurrentPic = (ImageView) findViewById(R.id.girlpic);
		Random random = new Random();
		// Picks a start index in range: for example, nextInt of -23 with max_girl_num 10 gives abs
		// 23, then 23 % 10 = 3.
		girlID = Math.abs(random.nextInt())
				% Integer.parseInt(getString(R.string.max_girl_num));
		setImage(girlID);
		frontButton = (Button) findViewById(R.id.frontButton);
		backButton = (Button) findViewById(R.id.backButton);
		saveButton = (Button) findViewById(R.id.saveButton);
		wallButton = (Button) findViewById(R.id.wallButton);
		// Hidden until the ad listener shows it.
		saveButton.setVisibility(View.GONE);

		try
		{
			// Sleeps on the calling thread for one second before the first reminder toast.
			Thread.sleep(1000);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		// 发送提示消息
		Toast.makeText(this, getString(R.string.message), Toast.LENGTH_LONG)
				.show();

		// 绑定代码
		showToast();
		saveButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Toast.makeText(getApplicationContext(),
						getString(R.string.message4), Toast.LENGTH_LONG).show();
				// Saving decodes and writes every image, so it runs off the UI thread; the
				// message4 toast appears before the work starts.
				new Thread(new Runnable()
				{
					public void run()
					{
						saveAllImage();
					}
				}).start();
			}
		});
		wallButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				setWallPaper(girlID);
			}
		});
		frontButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Wraps past the end: with max_girl_num 10, girlID 9 becomes 10 and is reset to 0.
				girlID++;
				// 图片编号为 0 到 max_girl_num - 1
				if (girlID >= Integer.parseInt(getString(R.string.max_girl_num)))
				{
					girlID = 0;
				}
				setImage(girlID);
			}
		});
		backButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				girlID--;
				if (girlID < 0)
				{
					// Wraps before the start: girlID 0 becomes -1 and is set to 10 - 1 = 9 when
					// max_girl_num is 10.
					girlID = Integer.parseInt(getString(R.string.max_girl_num)) - 1;
				}
				setImage(girlID);
			}
		});
		// Polls showToast about once a second so the current time is checked against the 0, 15, 30
		// and 45 second marks. Other exceptions are swallowed so the loop keeps running.
		thread = new Thread(new Runnable()
		{
			public void run()
			{
				while (!Thread.currentThread().isInterrupted())
				{
					try
					{
						showToast();
						Thread.sleep(1000);
					}
					catch (InterruptedException e)
					{
						// Sleep clears the interrupt flag when it throws, so the flag is set again
						// here to make the while condition end the loop.
						Thread.currentThread().interrupt();
					}
					catch (Exception e)
					{

					}
				}
			}
		});
		thread.start();
	}

	/**
	 * toast显示
	 */
	public void showToast()
	{
		// Posts to the UI thread because it shows a toast and touches showtime, and it is called
		// from both onCreate and the polling thread.
		this.runOnUiThread(new Runnable()
		{
			public void run()
			{
				Date d = new Date();
				int seconds = d.getSeconds();
				// A tick counts only when the current second is on a quarter-minute mark. With
				// showtime < 2 below, this path shows at most two reminders, and none once the ad
				// flags are set.
				if (seconds == 0 || seconds == 15 || seconds == 30
						|| seconds == 45)
				{
					if (showtime < 2 && (!adClicked)
							&& (!adScreenPresented))
					{
						Toast.makeText(MainActivity.this,
								getString(R.string.message), Toast.LENGTH_LONG)
								.show();
					}
					showtime++;
				}
			}
		});

	}

	// 设置图片
	private void setImage(int id)
	{
		// Resolves drawable pic_<id> in the package named by R.string.mypackage; getIdentifier
		// yields 0 when no such resource exists.
		String girlName = "pic_" + id;
		int resID = getResources().getIdentifier(girlName, "drawable",
				getString(R.string.mypackage));
		imageCurrentPic.setImageResource(resID);
	}

	// 保存所有图片
	public void saveAllImage()
	{
		int max_id_number = Integer.parseInt(getString(R.string.max_girl_num));
		boolean saved = true;
		// Writes files savePrefix0.jpg through savePrefix<max-1>.jpg under the saveDir folder,
		// overwriting any with the same name.
		for (int id = 0; id < max_id_number; id++)
		{
			// Each image has its own try, so one failure does not stop the rest, and the
			// completion message is sent only when every image was saved.
			try
			{
				// 创建输出流
				String sdcard = Environment.getExternalStorageDirectory()
						.toString();
				File picDir = new File(sdcard + "/"
						+ getString(R.string.saveDir));
				if (!picDir.exists())
				{
					// mkdir creates only the last folder level, directly under the external
					// storage root.
					picDir.mkdir();
				}
				File filename = new File(sdcard + "/"
						+ getString(R.string.saveDir) + "/"
						+ getString(R.string.savePrefix) + id + ".jpg");
				FileOutputStream os = new FileOutputStream(filename);

				// 得到文件名
				String girlName = "pic_" + id;
				int resID = getResources().getIdentifier(girlName,
						"drawable", getString(R.string.mypackage));

				Bitmap bitmap = BitmapFactory.decodeResource(
						getResources(), resID);
				// JPEG at quality 90; ANDing the result means one failed compress clears saved
				// even though the loop continues.
				saved &= bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
				os.flush();
				os.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				saved = false;
			}
		}
		if (saved)
		{
			Message msg = new Message();
			msg.what = 0;
			// Hands the success notice to the UI-thread handler, which shows message2 for code 0.
			handler.sendMessage(msg);
		}
	}

	/**
	 * 更换壁纸
	 * 
	 * @param id
	 */
	public void setWallPaper(int id)
	{
		// 得到文件名
		String girlName = "pic_" + id;
		int resID = getResources().getIdentifier(girlName, "drawable",
				getString(R.string.mypackage));
		// The raw drawable bytes are passed to setWallpaper, and try-with-resources closes the
		// stream on both success and IOException.
		try (InputStream is = getResources().openRawResource(resID))
		{
			this.setWallpaper(is);
			Toast.makeText(getApplicationContext(), getString(R.string.message3),
					Toast.LENGTH_LONG).show();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 绑定menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * 选择menu响应
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Builds the dialog for the chosen item; ProduceMenu reports every item as handled.
		return MenuFactory.ProduceMenu(item.getItemId(), MainActivity.this);
	}
}
