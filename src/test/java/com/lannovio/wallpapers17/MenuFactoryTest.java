/*
 * Robolectric tests for MainActivity's options menu and the three dialogs its items open: the
 * promotion list, the feedback choices and the exit prompt. A fresh activity is set up before each
 * test. select opens a dialog through a menu item, and the checks then read its title, items and
 * rows. Analytics are checked through events, which keeps only the onEvent lines that the stub
 * agent writes under the MobclickAgent log tag. Store links are checked through assertOpensMarket.
 */
package com.lannovio.wallpapers17;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuFactoryTest
{
	private MainActivity activity;
	private Resources res;

	@Before
	public void launch()
	{
		activity = Robolectric.setupActivity(MainActivity.class);
		res = activity.getResources();
	}

	private AlertDialog select(int itemId)
	{
		shadowOf(activity).clickMenuItem(itemId);
		// The menu handler must show an AlertDialog, and the latest one Robolectric recorded is
		// taken as that dialog.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private List<String> events()
	{
		List<String> told = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent"))
		{
			if (item.msg.startsWith("onEvent "))
			{
				told.add(item.msg);
			}
		}
		return told;
	}

	private void assertOpensMarket(String link)
	{
		// getNextStartedActivity removes the intent it returns, so a later call sees only
		// activities started after this one.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("market://details?id=" + link, started.getDataString());
	}

	private int drawable(String name)
	{
		return res.getIdentifier(name, "drawable", activity.getPackageName());
	}

	private int imageOf(View row, int id)
	{
		// Returns the resource id the row's image was created from, so it can be compared with
		// drawable(name).
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String textOf(View row, int id)
	{
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Presses a dialog button; the dialog hands the press on through the main looper. */
	private static void press(AlertDialog dialog, int which)
	{
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void optionsMenuHoldsThreeItems()
	{
		Menu menu = shadowOf(activity).getOptionsMenu();
		assertEquals(3, menu.size());
		assertEquals(R.id.moregirl, menu.getItem(0).getItemId());
		assertEquals(R.id.about, menu.getItem(1).getItemId());
		assertEquals(R.id.exit, menu.getItem(2).getItemId());
		assertEquals(res.getString(R.string.menuMore), menu.getItem(0).getTitle().toString());
	}

	@Test
	public void promoteListShowsHeadersPaidAndDistinctFreeEntries()
	{
		AlertDialog dialog = select(R.id.moregirl);
		assertEquals(res.getString(R.string.promoteTitle), shadowOf(dialog).getTitle().toString());
		PromoteListView list = (PromoteListView) shadowOf(dialog).getView();
		ListAdapter adapter = list.getAdapter();
		// Rows are a paid header, one paid entry, a free header, then promote_num free entries;
		// for example, a promote_num of 5 gives 8 rows.
		int promoteNum = Integer.parseInt(res.getString(R.string.promote_num));
		assertEquals(3 + promoteNum, adapter.getCount());

		View header = adapter.getView(0, null, list);
		assertEquals(res.getString(R.string.recommendpay1), textOf(header, R.id.proMyTitle));
		assertEquals(res.getString(R.string.recommendpay2), textOf(header, R.id.proMyContent));
		View paid = adapter.getView(1, null, list);
		assertEquals(res.getStringArray(R.array.paymentTitle)[0], textOf(paid, R.id.proTitle));
		assertEquals(drawable(res.getStringArray(R.array.paymentIcon)[0]), imageOf(paid, R.id.proImg));
		// A rank number selects the drawable named rank followed by that number; for example, rank
		// 4 gives rank4.
		assertEquals(drawable("rank" + res.getIntArray(R.array.paymentRank)[0]),
				imageOf(paid, R.id.proRank));
		View free = adapter.getView(2, null, list);
		assertEquals(res.getString(R.string.recommendfree1), textOf(free, R.id.proMyTitle));
		assertEquals(res.getString(R.string.recommendfree2), textOf(free, R.id.proMyContent));

		// The free entries are drawn at random: several draws give the skip rules a chance to fail.
		List<String> links = Arrays.asList(res.getStringArray(R.array.promoteLink));
		for (int draw = 0; draw < 6; draw++)
		{
			// Each new PromoteListView draws its free entries again, so the loop checks six
			// separate draws.
			list = new PromoteListView(activity);
			adapter = list.getAdapter();
			HashSet<String> shown = new HashSet<String>();
			for (int position = 3; position < adapter.getCount(); position++)
			{
				String link = ((Map<?, ?>) adapter.getItem(position)).get("link").toString();
				// A free entry must never link to this app itself, and shown.add fails if a link
				// repeats within one draw.
				assertNotEquals(activity.getPackageName(), link);
				assertTrue(shown.add(link));
				// The link's index in promoteLink selects the title, icon and rank from the
				// parallel arrays, so those arrays must stay in the same order.
				int i = links.indexOf(link);
				View row = adapter.getView(position, null, list);
				assertEquals(res.getStringArray(R.array.promoteTitle)[i], textOf(row, R.id.proTitle));
				assertEquals(drawable(res.getStringArray(R.array.promoteIcon)[i]),
						imageOf(row, R.id.proImg));
				assertEquals(drawable("rank" + res.getIntArray(R.array.promoteRank)[i]),
						imageOf(row, R.id.proRank));
			}
		}
	}

	@Test
	public void promoteEntryTapOpensMarketAndFreeHeaderDoesNothing()
	{
		PromoteListView list = (PromoteListView) shadowOf(select(R.id.moregirl)).getView();
		String link = ((Map<?, ?>) list.getAdapter().getItem(3)).get("link").toString();
		// Position 3 is the first free entry, and tapping it must log one promote event and open
		// that entry's store page.
		list.performItemClick(null, 3, 3);
		assertEquals(Arrays.asList("onEvent promote " + link), events());
		assertOpensMarket(link);
		list.performItemClick(null, 2, 2);
		// Position 2 is the free header; null here means its tap started nothing, because the
		// market intent was already taken above.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void feedbackSubmitsCheckedChoicesAndCloses()
	{
		String[] defFeedback = res.getStringArray(R.array.def_feedback);
		AlertDialog dialog = select(R.id.about);
		assertEquals(res.getString(R.string.aboutTitle), shadowOf(dialog).getTitle().toString());
		assertArrayEquals(res.getStringArray(R.array.feedback), shadowOf(dialog).getItems());
		// Sending with nothing checked logs no event but still shows the thank-you toast.
		press(dialog, DialogInterface.BUTTON_NEUTRAL);
		assertTrue(events().isEmpty());
		assertTrue(ShadowToast.showedToast(res.getString(R.string.thankfeedback)));

		dialog = select(R.id.about);
		// Checking items 0 and 2 must log like events with the def_feedback entries at the same
		// indexes, in that order.
		shadowOf(dialog).clickOnItem(0);
		shadowOf(dialog).clickOnItem(2);
		press(dialog, DialogInterface.BUTTON_NEUTRAL);
		assertEquals(Arrays.asList("onEvent like " + defFeedback[0], "onEvent like " + defFeedback[2]),
				events());

		dialog = select(R.id.about);
		// The negative button must close the dialog.
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void exitDialogRatesAndCancels()
	{
		AlertDialog dialog = select(R.id.exit);
		assertEquals(res.getString(R.string.exitTitle), shadowOf(dialog).getTitle().toString());
		assertArrayEquals(new CharSequence[] { res.getString(R.string.exitRank),
				res.getString(R.string.exitCancel), res.getString(R.string.exitExit) },
				shadowOf(dialog).getItems());
		// Choosing the rate item logs a rate event with the package name and opens this app's
		// store page.
		shadowOf(dialog).clickOnItem(0);
		assertEquals(Arrays.asList("onEvent rate com.lannovio.wallpapers17"), events());
		assertOpensMarket("com.lannovio.wallpapers17");
		// Choosing the cancel item must close the dialog.
		shadowOf(dialog).clickOnItem(1);
		assertFalse(dialog.isShowing());
	}
}
