package com.renriria.sdk;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * View class for expandable ads
 */
public class AdZoneView extends FrameLayout {

    private AdZoneExpandableType adSize = AdZoneExpandableType.BANNER;
    private WebView adWebView;
    private AdZoneViewListener listener;
    private AdRequest expandableRequest;
    private AdRequestListener adRequestListener;

    /**
     * Constructor with default attributes and no set {@link AdZoneExpandableType}
     *
     * @param context Application context with theme and UI styling
     */
    public AdZoneView(Context context) {
        this(context, null);
    }

    /**
     * Constructor using app theme and ui to configure {@link AdZoneExpandableType}
     *
     * @param context Application context with theme and UI styling
     * @param attributeSet UI configuration defined in xml
     */
    public AdZoneView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, null);
    }

    /**
     * Constructor using given size OR app theme and ui to configure {@link AdZoneExpandableType}
     *
     * @param context Application context with theme and UI styling
     * @param attributeSet UI configuration defined in xml
     * @param adSize Nullable {@link AdZoneExpandableType}
     */
    public AdZoneView(Context context, AttributeSet attributeSet, AdZoneExpandableType adSize) {
        super(context, attributeSet);

        // Size precedence: the explicit argument, then the XML expandableType attribute, then
        // BANNER.
        if (adSize != null) {
            this.adSize = adSize;
        } else {
            this.adSize = readExpandableType(context, attributeSet);
            if (this.adSize == null) {
                this.adSize = AdZoneExpandableType.BANNER;
            }
        }

        initView(context);
    }

    /**
     * Method to read ad view size parameters
     *
     * @param context Application context with theme and UI styling
     * @param attrs UI configuration defined in xml
     *
     * @return {@link AdZoneExpandableType} or null
     */
    private AdZoneExpandableType readExpandableType(Context context, AttributeSet attrs) {
        if (context == null) {
            return null;
        }

        // Attempt to read expandable type from context.
        Resources.Theme theme = context.getTheme();
        TypedArray ta = theme.obtainStyledAttributes(attrs, R.styleable.AdZoneExpandable, 0, 0);

        try {
            // A missing attribute defaults to index 0, which is BANNER. An out-of-range index
            // returns null, and the constructor then falls back to BANNER.
            int index = ta.getInteger(R.styleable.AdZoneExpandable_expandableType, 0);
            return AdZoneExpandableType.expandableTypeFromInt(index);
        } catch(Exception ex) {
            AdZoneLogger.sharedLogger().error("AdZoneView", AdZoneError.E_30300.toString() + " Encountered issues while reading expandable type from UI layouts ");
        } finally {
            // Recycled on every path, including after a read error.
            ta.recycle();
        }

        // Reached only after an exception.
        return AdZoneExpandableType.BANNER;
    }

    /**
     * Method to initialize the request listener if it hasn't already been initialized.
     */
    private void ensureRequestListener(){
        if (adRequestListener != null) {
            return;
        }

        // Translates request callbacks into view callbacks. The listener field is read at call
        // time, so a listener set later by loadAd is the one notified.
        adRequestListener = new AdRequestListener(){

            @Override
            public void OnClicked(AdRequest adRequest) {
                if (listener != null) {
                    listener.OnClicked(AdZoneView.this);
                }
            }

            @Override
            public void OnCollapsed(AdRequest adRequest) {
                if (listener != null) {
                    listener.OnCollapsed(AdZoneView.this);
                }
            }

            @Override
            public void OnExpanded(AdRequest adRequest) {
                if (listener != null) {
                    listener.OnExpanded(AdZoneView.this);
                }
            }

            @Override
            public void OnFailed(AdRequest adRequest, AdZoneError e) {
                if (listener != null) {
                    listener.OnFailed(AdZoneView.this, e);
                }
            }

            @Override
            public void OnLoaded(AdRequest adRequest) {

                if (listener != null) {
                    listener.OnLoaded(AdZoneView.this);
                }
            }
        };
    }

    /**
     * Method to initialize view and its webview */
    private void initView(Context context){
        // Must run before any request is created, because createAdRequest passes adRequestListener
        // as is.
        ensureRequestListener();

        // Create webview
        this.adWebView = new WebView(context);

        // Set expandable view size
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The pixel size comes from the enum's dimensions and the display metrics.
        int width = FMSDKUtils.convertToPixels(adSize.getWidth(), dm);
        int height = FMSDKUtils.convertToPixels(adSize.getHeight(), dm);

        // Get this layout. If it's not there, create it
        ViewGroup.LayoutParams params = this.getLayoutParams();
        // During construction no layout params exist yet, so the container fills its parent and
        // only the WebView gets the ad's size.
        if( params == null) {
            params = new FrameLayout.LayoutParams (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        } else {
            params.width = width;
            params.height = height;
        }
        this.setLayoutParams(params);

        RelativeLayout.LayoutParams adWebParams = new RelativeLayout.LayoutParams(width, height);
        this.adWebView.setLayoutParams(adWebParams);

        // Add Webview to the container
        addView(this.adWebView);

        this.setBackgroundColor(Color.TRANSPARENT);

        this.requestLayout();
    }

    /**
     * Adjust background size based on ad size
     */
    private void adjustSizeToAd() {
        if (this.adWebView == null) {
            return;
        }

        AdZoneLogger.sharedLogger().debug("AdZoneView", "Adjust size based on ad size " + this.adSize.toString());

        // Set expandable view size
        int width, height;
        // A null size makes both views fill their parent.
        width = height = ViewGroup.LayoutParams.MATCH_PARENT;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        if (this.adSize != null) {
            width = FMSDKUtils.convertToPixels(this.adSize.getWidth(), dm);
            height = FMSDKUtils.convertToPixels(this.adSize.getHeight(), dm);
        }

        ViewGroup.LayoutParams params = this.getLayoutParams();
        if (params != null) {
            params.width = width;
            params.height = height;
        } else {
            params = new FrameLayout.LayoutParams(width, height);
        }

        this.setLayoutParams(params);


        ViewGroup.LayoutParams adWebParams = this.adWebView.getLayoutParams();
        if (adWebParams == null) {
            adWebParams = new RelativeLayout.LayoutParams(width, height);
        } else {
            adWebParams.width = width;
            adWebParams.height = height;
        }
        this.adWebView.setLayoutParams(adWebParams);

        this.requestLayout();
    }

    /**
     * Method to update min bounds
     */
    private void updateBounds() {
        Rect r =  new Rect();
        r.set((int) getX(), (int) getY(), getWidth(), getHeight());
    }

    /**
     * Method to create ad request using server Id
     *
     * @param adServerId Non-null ad server ID
     *
     * @return {@link AdRequest} or null
     */
    AdRequest createAdRequest(@NonNull String adServerId) {
        // Create webview
        if (this.adWebView == null) {
            // A WebView is created here only if none exists; initView normally builds it.
            this.adWebView = new WebView(getContext());
        }

        // Set expandable size
        this.adWebView.setTag(R.id.FM_WebViewSize, this.adSize);

        // The current size is stored on the WebView under FM_WebViewSize just above. The request
        // gets the internal listener, not the caller's.
        return AdZone.createExpandableRequest(this.adWebView, adServerId, this.adRequestListener);
    }

    /**
     * Method to clear contents of view
     */
    public void clearAd() {
        try{
            if (this.expandableRequest != null) {
                // A failing clear reports E_30700 instead of throwing; expandableRequest keeps its
                // value.
                this.expandableRequest.clear();
            }
        } catch(Exception e) {
            if (listener != null) {
                listener.OnFailed(this, AdZoneError.E_30700);
            }
        }
    }

    /**
     * Getter method to return view size
     *
     * @return current {@link AdZoneExpandableType}
     */
    public AdZoneExpandableType getAdExpandableType() {
        return this.adSize;
    }

    /**
     * Getter method to return the internal ad request listener
     *
     * @return the {@link AdRequestListener}
     */
    @VisibleForTesting(otherwise = VisibleForTesting.NONE)
    AdRequestListener getAdRequestListener() {
        return this.adRequestListener;
    }

    /**
     * Getter method to return WebView containing ad
     *
     * @return The webview
     */
    @VisibleForTesting(otherwise = VisibleForTesting.NONE)
    WebView getAdWebView() {
        return this.adWebView;
    }

    /**
     * Getter method to return the view listener
     * @return AdZoneViewListener of this view
     */
    AdZoneViewListener getAdZoneViewListener() {
        return this.listener;
    }

    /**
     * Method to return ad request for current expandable
     *
     * @return the current {@link AdRequest}
     */
    @VisibleForTesting(otherwise = VisibleForTesting.NONE)
    public AdRequest getExpandableRequest() {
        return this.expandableRequest;
    }

    /**
     * Method to load ad directly
     *
     * @param placementId Non-null ad server id to load
     * @param listener Nullable AdZoneViewListener to set for this view
     */
    public void loadAd(String placementId, AdZoneViewListener listener) {
        // An empty id fails through the passed listener without replacing the stored listener or
        // clearing the current request.
        if (TextUtils.isEmpty(placementId)) {
            if (listener != null) {
                listener.OnFailed(this, AdZoneError.E_30400);
            }
            return;
        }

        // Remove existing requests
        if (this.expandableRequest != null) {
            // The previous request is cleared before it is replaced.
            this.expandableRequest.clear();
        }

        // Set before the request is created, so failures reported synchronously during creation
        // reach this listener through adRequestListener. A null result from creation replaces the
        // old request with null.
        this.listener = listener;  // Set listener

        // Create expandable ad request
        this.expandableRequest = this.createAdRequest(placementId);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        updateBounds();
    }

    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        // Only VISIBLE counts as visible; INVISIBLE and GONE both report false.
        if (expandableRequest != null)
            if (visibility == VISIBLE) {
                expandableRequest.setVisibility(true);
            } else {
                expandableRequest.setVisibility(false);
            }
    }

    @Override
    public void onWindowFocusChanged(boolean windowInFocus) {
        super.onWindowFocusChanged(windowInFocus);
        AdZoneLogger.sharedLogger().debug("AdZoneView", "AdZoneview window focus changed "+windowInFocus);
        if (this.expandableRequest != null) {
            this.expandableRequest.notifyWindowFocusChange(windowInFocus);
        }
    }

    /**
     * Method to change expandable size
     *
     * @param adSize Non-null valid {@link AdZoneExpandableType}
     *
     * @return this AdZoneView object
     */
    public AdZoneView setAdSize(@NonNull AdZoneExpandableType adSize) {
        this.adSize = adSize;
        // Resizes the views immediately. The FM_WebViewSize tag is updated only by the next
        // createAdRequest.
        adjustSizeToAd();

        return this;
    }

    /**
     * Method to manually show ad
     * if ad is not ready then appropriate failure callbacks will be notified.
     */
    public void showAd() {
        // Showing requires a request that reports ready; otherwise E_30502 goes to the listener.
        if ((expandableRequest != null) && (expandableRequest.isReadyToShow())) {
            expandableRequest.Show();
            // If the view was hidden, this change reaches onVisibilityChanged, which forwards
            // visibility true to the request.
            setVisibility(VISIBLE);
        } else {
            if (this.listener != null) {
                this.listener.OnFailed(this, AdZoneError.E_30502);
            }
        }
    }
}
