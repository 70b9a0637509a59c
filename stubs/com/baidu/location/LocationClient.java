/*
 * Stand-in for com.baidu.location.LocationClient (Baidu location SDK), over
 * android.location.LocationManager: start() asks the providers of the option's mode for updates
 * at the scan span, each fix (with the platform Geocoder's address when the option asks for one)
 * goes to the registered listeners, and a failed fix (62) goes out when none came within the
 * option's time-out. Listeners are called on the thread that created the client (its Looper, or
 * the main one).
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Baidu's client locates only once when the scan span is under 1000 ms. This one asks the
 * providers for updates at whatever span is set, so a span of 0 means as often as they report, and
 * listeners keep getting fixes until stop().
 */
public class LocationClient {
    private static final String TAG = "LocationClient";

    private final Context context;
    private final LocationManager manager;
    private final Handler handler;
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private volatile LocationClientOption option = new LocationClientOption();
    private volatile boolean started;
    /** Set by each fix, cleared by each time-out tick. */
    private volatile boolean fixSinceTick;

    private final LocationListener androidListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onFix(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable timeoutTick = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            if (!fixSinceTick) {
                dispatch(new BDLocation());
            }
            fixSinceTick = false;
            if (started && option.getTimeOut() > 0) {
                handler.postDelayed(this, option.getTimeOut());
            }
        }
    };

    public LocationClient(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Takes effect at once: a started client asks again with the new option. */
    public void setLocOption(LocationClientOption option) {
        this.option = option != null ? option : new LocationClientOption();
        if (started) {
            stop();
            start();
        }
    }

    public boolean isStarted() {
        return started;
    }

    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        fixSinceTick = false;
        int asked = 0;
        for (String provider : providers()) {
            try {
                manager.requestLocationUpdates(provider, Math.max(0, option.getScanSpan()), 0f,
                        androidListener, handler.getLooper());
                asked++;
            } catch (RuntimeException e) {
                Log.w(TAG, "no updates from " + provider + ": " + e);
            }
        }
        if (asked == 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(new BDLocation());
                }
            });
        }
        if (option.getTimeOut() > 0) {
            handler.postDelayed(timeoutTick, option.getTimeOut());
        }
    }

    public synchronized void stop() {
        if (!started) {
            return;
        }
        started = false;
        handler.removeCallbacks(timeoutTick);
        try {
            manager.removeUpdates(androidListener);
        } catch (RuntimeException e) {
            Log.w(TAG, "removeUpdates: " + e);
        }
    }

    /** The newest fix any provider of the mode still holds, or null (no address looked up). */
    public BDLocation getLastKnownLocation() {
        Location best = null;
        for (String provider : providers()) {
            try {
                Location loc = manager.getLastKnownLocation(provider);
                if (loc != null && (best == null || loc.getTime() > best.getTime())) {
                    best = loc;
                }
            } catch (RuntimeException e) {
                Log.w(TAG, "getLastKnownLocation " + provider + ": " + e);
            }
        }
        return best == null ? null : new BDLocation(best);
    }

    private List<String> providers() {
        List<String> wanted = new ArrayList<String>();
        if (manager == null) {
            return wanted;
        }
        LocationClientOption.LocationMode mode = option.getLocationMode();
        if (mode != LocationClientOption.LocationMode.Battery_Saving) {
            wanted.add(LocationManager.GPS_PROVIDER);
        }
        if (mode != LocationClientOption.LocationMode.Device_Sensors) {
            wanted.add(LocationManager.NETWORK_PROVIDER);
        }
        wanted.retainAll(manager.getAllProviders());
        return wanted;
    }

    private void onFix(Location location) {
        if (!started || location == null) {
            return;
        }
        fixSinceTick = true;
        final BDLocation fix = new BDLocation(location);
        if (!option.isNeedAddress() || !Geocoder.isPresent()) {
            dispatch(fix);
            return;
        }
        final Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        final double lat = location.getLatitude();
        final double lng = location.getLongitude();
        if (Build.VERSION.SDK_INT >= 33) {
            try {
                geocoder.getFromLocation(lat, lng, 1, new Geocoder.GeocodeListener() {
                    @Override
                    public void onGeocode(List<Address> addresses) {
                        deliverWithAddress(fix, addresses);
                    }

                    @Override
                    public void onError(String errorMessage) {
                        Log.w(TAG, "geocode: " + errorMessage);
                        deliverWithAddress(fix, null);
                    }
                });
            } catch (RuntimeException e) {
                Log.w(TAG, "geocode: " + e);
                dispatch(fix);
            }
        } else {
            // The blocking lookup runs off the client's thread; the fix follows on that thread.
            new Thread("LocationClient-geocode") {
                @Override
                public void run() {
                    List<Address> addresses = null;
                    try {
                        addresses = geocoder.getFromLocation(lat, lng, 1);
                    } catch (Exception e) {
                        Log.w(TAG, "geocode: " + e);
                    }
                    deliverWithAddress(fix, addresses);
                }
            }.start();
        }
    }

    private void deliverWithAddress(final BDLocation fix, final List<Address> addresses) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (addresses != null && !addresses.isEmpty()) {
                    fix.setAddress(addresses.get(0));
                }
                dispatch(fix);
            }
        });
    }

    /** Runs on the client's thread, holding no lock, so listeners may call stop() or start(). */
    private void dispatch(BDLocation location) {
        if (!started) {
            return;
        }
        for (BDLocationListener l : listeners) {
            l.onReceiveLocation(location);
        }
    }
}
