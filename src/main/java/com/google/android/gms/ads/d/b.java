package com.google.android.gms.ads.d;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.internal.anf;
import com.google.android.gms.internal.bbf;
import com.google.android.gms.internal.jn;

@bbf
public final class b extends ViewGroup {
    private anf a = new anf();

    protected b() {
        super(null);
    }

    public final AdListener getAdListener() {
        return this.a.b();
    }

    public final AdSize getAdSize() {
        return this.a.c();
    }

    public final String getAdUnitId() {
        return this.a.e();
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View childAt = getChildAt(0);
        if (childAt != null && childAt.getVisibility() != 8) {
            int measuredWidth = childAt.getMeasuredWidth();
            int measuredHeight = childAt.getMeasuredHeight();
            left = (((right - left) - measuredWidth) / 2) + 0;
            top = (((bottom - top) - measuredHeight) / 2) + 0;
            childAt.layout(left, top, measuredWidth + left, measuredHeight + top);
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int max;
        AdSize adSize;
        Context context;
        int height = 0;
        View childAt = getChildAt(0);
        if (childAt == null || childAt.getVisibility() == 8) {
            max = 0;
            try {
                adSize = getAdSize();
            } catch (NullPointerException e) {
                jn.b("Unable to retrieve ad size.", e);
                adSize = null;
            }
            if (adSize != null) {
                context = getContext();
                max = adSize.b(context);
                height = adSize.a(context);
            }
        } else {
            measureChild(childAt, widthMeasureSpec, heightMeasureSpec);
            max = childAt.getMeasuredWidth();
            height = childAt.getMeasuredHeight();
        }
        int max2 = Math.max(max, getSuggestedMinimumWidth());
        max = Math.max(height, getSuggestedMinimumHeight());
        setMeasuredDimension(View.resolveSize(max2, widthMeasureSpec), View.resolveSize(max, heightMeasureSpec));
    }

    public final void setAdListener(AdListener adListener) {
        this.a.a(adListener);
    }

    public final void setAdSize(AdSize adSize) {
        this.a.a(new AdSize[]{adSize});
    }

    public final void setAdUnitId(String adUnitId) {
        this.a.a(adUnitId);
    }
}
