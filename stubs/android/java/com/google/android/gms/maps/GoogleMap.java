/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps), written for this
 * project: the real map needs Google Play services, which can't run here. This one keeps the
 * camera and markers as the code sets them (animations end at once) and draws them plainly: a
 * light ground and each marker as a dot, placed around the camera's target.
 */
package com.google.android.gms.maps;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private float minZoom = 2;

    GoogleMap(View view) {
        this.view = view;
    }

    /** The plain map has one look. */
    public void setMapType(int type) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition next = update.change.apply(camera);
        // Zoom is clamped only from below here, while the real map also caps it at its own maximum
        // zoom.
        camera = next.zoom < minZoom ? new CameraPosition(next.target, minZoom, next.tilt, next.bearing) : next;
        view.invalidate();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public void setMinZoomPreference(float zoom) {
        minZoom = zoom;
        moveCamera(new CameraUpdate(old -> old));
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    /** Web Mercator pixels of a position at the camera's zoom, 256 to the world at zoom 0. */
    private double[] project(LatLng p) {
        double scale = 256 * Math.pow(2, camera.zoom);
        double sin = Math.sin(Math.toRadians(p.latitude));
        return new double[]{(p.longitude + 180) / 360 * scale, (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * scale};
    }

    void draw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xE8, 0xEE, 0xE4));
        // Tilt and bearing are kept but not drawn, so the map stays flat and north-up, unlike the
        // real map, which tilts and rotates.
        double[] centre = project(camera.target);
        float radius = 10 * view.getResources().getDisplayMetrics().density;
        for (Marker marker : markers) {
            double[] p = project(marker.getPosition());
            float x = (float) (view.getWidth() / 2.0 + p[0] - centre[0]);
            float y = (float) (view.getHeight() / 2.0 + p[1] - centre[1]);
            paint.setColor(Color.rgb(0xE6, 0x51, 0x00));
            canvas.drawCircle(x, y, radius, paint);
            paint.setColor(Color.rgb(0x21, 0x21, 0x21));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(radius / 4);
            canvas.drawCircle(x, y, radius, paint);
            paint.setStyle(Paint.Style.FILL);
        }
    }
}
