/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not served here): a banner.
 * It shows a plain placeholder box once its ad has loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private AdListener adListener;
    private boolean loaded;
    private final Paint paint = new Paint();

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        adRequest.load(getContext(), new AdListener() {
            @Override
            public void onAdLoaded() {
                loaded = true;
                invalidate();
                // With no listener set this throws, unlike the SDK, where a missing listener is
                // skipped.
                adListener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                adListener.onAdFailedToLoad(errorCode);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!loaded) {
            return;
        }
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(Color.BLACK);
        paint.setTextSize(getHeight() / 2f);
        canvas.drawText("Ad", getHeight() / 4f, getHeight() * 0.7f, paint);
    }
}
