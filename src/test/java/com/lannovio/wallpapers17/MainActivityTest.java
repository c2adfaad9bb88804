/*
 * Robolectric tests that start MainActivity through its launcher intent and check picture
 * browsing, setting the wallpaper, ad-gated saving, the timed reminder toast and the analytics
 * calls. Each test calls launch first, which fills controller and activity, and the helpers then
 * read that activity. shownPic maps the displayed drawable back to its index among pic_0 to
 * pic_19, so navigation is checked by number. The timing tests poll the main looper and the wall
 * clock, because the reminder toast is expected near seconds that are multiples of 15 and comes
 * from a Thread held in the activity's private thread field.
 */
package com.lannovio.wallpapers17;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	/**
	 * Kept so that a test can drive the later lifecycle steps (pause, stop, destroy) on the
	 * launched activity.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	/** Starts the activity that the manifest's launcher entry names. */
	private void launch()
	{
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		activity = controller.get();
	}

	private int picId(int n)
	{
		return activity.getResources().getIdentifier("pic_" + n, "drawable",
				activity.getPackageName());
	}

	private int shownPic()
	{
		// Reads the resource id that Robolectric records for the drawable, then searches pic_0 to
		// pic_19 for it; -1 means the shown image is none of them.
		int resId = shadowOf(activity.imageCurrentPic.getDrawable()).getCreatedFromResId();
		for (int n = 0; n < 20; n++)
		{
			if (picId(n) == resId)
			{
				return n;
			}
		}
		return -1;
	}

	private void click(int id)
	{
		activity.findViewById(id).performClick();
	}

	private static int seconds()
	{
		// Second of the current minute, 0 to 59; the reminder tests compare it with multiples of
		// 15.
		return new Date().getSeconds();
	}

	/** Runs the main looper until the toast shows, for at most the given seconds. */
	private static boolean waitForToast(String text, int limit) throws InterruptedException
	{
		long end = System.currentTimeMillis() + limit * 1000L;
		while (System.currentTimeMillis() < end)
		{
			// Idling runs the work posted to the main looper, so a toast queued there is shown
			// before the check; the sleep keeps the loop from spinning.
			shadowOf(Looper.getMainLooper()).idle();
			if (ShadowToast.showedToast(text))
			{
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	@Test
	public void launchShowsRandomPictureWithSaveHidden()
	{
		launch();
		int n = shownPic();
		assertTrue(n >= 0 && n < 20);
		// The shown index must equal the activity's girlID, which is why the navigation tests can
		// set girlID directly.
		assertEquals(n, activity.girlID);
		assertEquals(View.GONE, activity.findViewById(R.id.saveButton).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
		assertTrue(ShadowToast.showedToast(activity.getString(R.string.message)));
	}

	@Test
	public void nextStepsForwardAndWrapsToFirst()
	{
		launch();
		// Starting from 18, two presses show 19 and then wrap to 0.
		activity.girlID = 18;
		click(R.id.frontButton);
		assertEquals(19, shownPic());
		click(R.id.frontButton);
		assertEquals(0, shownPic());
	}

	@Test
	public void previousStepsBackAndWrapsToLast()
	{
		launch();
		// Starting from 1, two presses show 0 and then wrap to 19.
		activity.girlID = 1;
		click(R.id.backButton);
		assertEquals(0, shownPic());
		click(R.id.backButton);
		assertEquals(19, shownPic());
	}

	@Test
	public void setAsWallpaperSendsShownPicture()
	{
		launch();
		click(R.id.wallButton);
		Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(activity))
				.getBitmap(WallpaperManager.FLAG_SYSTEM);
		assertNotNull(wallpaper);
		Bitmap shown = BitmapFactory.decodeResource(activity.getResources(), picId(activity.girlID));
		// Matching one pixel of the decoded resource against the stored wallpaper shows that the
		// wallpaper came from the displayed picture.
		assertEquals(shown.getPixel(0, 0), wallpaper.getPixel(0, 0));
		assertTrue(ShadowToast.showedToast(activity.getString(R.string.message3)));
	}

	@Test
	public void adClickUnlocksSaveButton()
	{
		launch();
		click(R.id.adView);
		assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.saveButton).getVisibility());
	}

	@Test
	public void saveAllWritesEveryPictureAsJpeg() throws Exception
	{
		launch();
		// The ad click must come first, because it is what makes the save button visible.
		click(R.id.adView);
		click(R.id.saveButton);
		assertTrue(ShadowToast.showedToast(activity.getString(R.string.message4)));
		// message4 is checked at once, but message2 only after polling for up to 30 seconds, since
		// saving finishes later.
		assertTrue(waitForToast(activity.getString(R.string.message2), 30));
		File dir = new File(Environment.getExternalStorageDirectory(),
				activity.getString(R.string.saveDir));
		for (int n = 0; n < 20; n++)
		{
			File file = new File(dir, activity.getString(R.string.savePrefix) + n + ".jpg");
			try (FileInputStream in = new FileInputStream(file))
			{
				// 0xFF 0xD8 is the JPEG start-of-image marker, so each of the 20 files must begin
				// as a JPEG.
				assertEquals(0xFF, in.read());
				assertEquals(0xD8, in.read());
			}
			assertNotNull(BitmapFactory.decodeFile(file.getPath()));
		}
	}

	@Test
	public void reminderThreadToastsOnMarkAndEndsWithActivity() throws Exception
	{
		launch();
		// Clearing the launch toast means the wait below can only see a toast from the reminder.
		ShadowToast.reset();
		assertTrue(waitForToast(activity.getString(R.string.message), 18));
		// Accepting remainders 0 and 1 allows one second of lag after a mark: a toast seen at
		// second 31 passes, one seen at 33 fails.
		assertTrue(seconds() % 15 <= 1);
		// The reminder Thread is private, so reflection fetches it; destroying the activity must
		// end it within 3 seconds.
		Field field = MainActivity.class.getDeclaredField("thread");
		field.setAccessible(true);
		Thread reminder = (Thread) field.get(activity);
		controller.pause().stop().destroy();
		reminder.join(3000);
		assertFalse(reminder.isAlive());
	}

	@Test
	public void reminderShowsAtMostTwiceAndNoneAfterAdClick() throws Exception
	{
		// Start well away from a mark, so that no launch runs into one.
		while (seconds() % 15 == 0 || seconds() % 15 > 6)
		{
			Thread.sleep(50);
		}
		launch();
		MainActivity unclicked = activity;
		// A second launch gives a separate activity whose ad is clicked, while the first one stays
		// unclicked.
		launch();
		click(R.id.adView);
		while (seconds() % 15 != 0)
		{
			Thread.sleep(20);
		}
		// Resetting at the mark means only the six direct showToast calls are counted, and exactly
		// two toasts must appear across both activities.
		ShadowToast.reset();
		for (int i = 0; i < 3; i++)
		{
			unclicked.showToast();
			activity.showToast();
		}
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void resumeAndPauseReachAnalytics()
	{
		launch();
		controller.pause();
		String name = MainActivity.class.getName();
		StringBuilder told = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent"))
		{
			told.append(item.msg).append('\n');
		}
		// The stub analytics agent logs each call under its tag, so the last two lines must be
		// resume and then pause for this class.
		assertTrue(told.toString().endsWith("onResume " + name + "\nonPause " + name + "\n"));
	}
}
