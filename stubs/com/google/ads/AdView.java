/*
 * Stand-in for the legacy Google AdMob SDK's banner (com.google.ads), which no registry serves
 * and which, as an ad service, is not rebuilt. It shows a placeholder banner and uses no network:
 * loadAd tells the listener an ad arrived, and a click on the banner stands for the user opening
 * the ad, leaving the app and coming back.
 */
package com.google.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AdView extends TextView implements Ad
{
	private AdListener adListener = null;

	public AdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.rgb(255, 200, 0));
		setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (adListener != null)
				{
					adListener.onPresentScreen(AdView.this);
					adListener.onLeaveApplication(AdView.this);
					adListener.onDismissScreen(AdView.this);
				}
			}
		});
	}

	public void setAdListener(AdListener listener)
	{
		adListener = listener;
	}

	public void loadAd(AdRequest request)
	{
		if (adListener != null)
		{
			adListener.onReceiveAd(this);
		}
	}
}
