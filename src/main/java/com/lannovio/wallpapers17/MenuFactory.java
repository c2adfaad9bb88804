/*
 * Turns an options-menu id into a dialog and shows it. One id shows the promotion list, one an
 * about dialog with feedback checkboxes, and one a three-way rate, cancel or exit chooser.
 * Checkbox state lives in a local boolean array that the multi-choice listener updates. Submit
 * then logs one analytics event for each checked entry, taking the event value from the parallel
 * def_feedback array. Unrecognised ids show nothing, and the method returns true in every case.
 */
package com.lannovio.wallpapers17;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;

/**
 * 菜单工厂
 * 
 */
public class MenuFactory
{
	/**
	 * 生产菜单
	 * 
	 * @param id
	 */
	public static boolean ProduceMenu(int id, final Context context)
	{
		switch (id)
		{
			case R.id.moregirl:
			{
				// The dark theme applies while this dialog is built. Afterward the context is set
				// to Theme_Light, whatever theme it had before.
				context.setTheme(android.R.style.Theme_Black); // 设置对话框背景色为黑色
				AlertDialog.Builder promote = new AlertDialog.Builder(context);
				promote.setTitle(R.string.promoteTitle);
				promote.setIcon(R.drawable.icon);

				ListView myListView = new PromoteListView(context);
				promote.setView(myListView);
				promote.setNegativeButton("Close",
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,
									int whichButton)
							{
								dialog.cancel();
							}
						});
				promote.show();

				context.setTheme(android.R.style.Theme_Light);
				break;
			}
			case R.id.about:
			{
				AlertDialog.Builder aboutme = new AlertDialog.Builder(context);
				aboutme.setTitle(R.string.aboutTitle);
				aboutme.setIcon(R.drawable.icon);
				final String[] feedback = context.getResources().getStringArray(
						R.array.feedback);
				final String[] def_feedback = context.getResources()
						.getStringArray(R.array.def_feedback);
				final int feedbackArrayNumber = feedback.length;
				// Starts all false, so every feedback box is unchecked each time the dialog opens;
				// the multi-choice listener keeps it in step with the checkboxes.
				final boolean[] feedbackStore = new boolean[feedbackArrayNumber];
				aboutme.setNeutralButton("Submit",
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,
									int whichButton)
							{
								for (int i = 0; i < feedbackStore.length; i++)
								{
									// def_feedback is indexed in parallel with feedback, so it
									// must have at least as many entries or Submit throws.
									if (feedbackStore[i] == true)
									{
										MobclickAgent.onEvent(context, "like",
												def_feedback[i]);
									}
								}
								Toast.makeText(
										context,
										context.getResources().getString(
												R.string.thankfeedback),
										Toast.LENGTH_LONG).show();
							}
						});
				aboutme.setNegativeButton("Close",
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,
									int whichButton)
							{
								dialog.cancel();
							}
						});
				aboutme.setMultiChoiceItems(feedback, feedbackStore,
						new DialogInterface.OnMultiChoiceClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,
									int which, boolean isChecked)
							{
								feedbackStore[which] = isChecked;
							}

						});
				aboutme.show();
				break;
			}
			case R.id.exit:
			{
				final CharSequence[] items = {
						context.getResources().getString(R.string.exitRank),
						context.getResources().getString(R.string.exitCancel),
						context.getResources().getString(R.string.exitExit) };
				AlertDialog.Builder exitBuilder = new AlertDialog.Builder(
						context);
				exitBuilder.setTitle(R.string.exitTitle);
				exitBuilder.setIcon(R.drawable.icon);
				// -1 preselects nothing, and each tap acts at once, since the dialog has no
				// confirm button.
				exitBuilder.setSingleChoiceItems(items, -1,
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int item)
							{
								if (item == 0)
								{
									String link = context.getResources()
											.getString(R.string.mypackage);
									MobclickAgent.onEvent(context, "rate",
											link);
									// Builds a market details URI from this app's own package id,
									// which is also logged as the rate event value.
									String str = "market://details?id=" + link;
									Intent it = new Intent(
											Intent.ACTION_VIEW,
											Uri.parse(str));
									context.startActivity(it);
								}
								if (item == 1)
								{
									dialog.cancel();
								}
								if (item == 2)
								{
									// Ends the whole process immediately instead of finishing the
									// activity.
									System.exit(0);
								}
							}
						});

				exitBuilder.show();
				break;
			}
		}
		return true;
	}

}
