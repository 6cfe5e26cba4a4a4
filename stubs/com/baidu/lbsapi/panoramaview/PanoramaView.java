// Stand-in for the Baidu panorama SDK's PanoramaView (a street-view renderer): a FrameLayout that,
// for setPanorama, reports load begin and load end (with the position as JSON) on the main thread.
package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.Locale;

public class PanoramaView extends FrameLayout {

    public enum ImageDefinition {
        ImageDefinitionMiddle
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ImageDefinition imageLevel = ImageDefinition.ImageDefinitionMiddle;
    private PanoramaViewListener listener;
    private boolean destroyed;

    public PanoramaView(Context context) {
        super(context);
    }

    public PanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPanoramaImageLevel(ImageDefinition level) {
        this.imageLevel = level;
    }

    public void setPanoramaViewListener(PanoramaViewListener listener) {
        this.listener = listener;
    }

    /** Longitude first, as in the SDK. */
    public void setPanorama(final double lng, final double lat) {
        if (destroyed) {
            return;
        }
        final String json = String.format(Locale.US, "{\"lng\":%.6f,\"lat\":%.6f}", lng, lat);
        // Nothing is drawn and no error is ever reported here; the listener just gets begin and
        // then end, unlike the Baidu SDK, which loads street-view imagery.
        mainHandler.post(() -> {
            PanoramaViewListener current = listener;
            if (destroyed || current == null) {
                return;
            }
            current.onLoadPanoramaBegin();
            current.onLoadPanoramaEnd(json);
        });
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
