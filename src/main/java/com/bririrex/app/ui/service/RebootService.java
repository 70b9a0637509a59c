/*
 * Relaunches this app's own entry activity from a service and then ends the process. When started,
 * onCreate posts a job to a main-thread Handler that runs 100 ms later; the job calls the static
 * reboot(Context, Map) and stops the service. onDestroy then posts System.exit(0) one second later
 * on the same handler. The static reboot builds the first intent that resolves: the package's
 * launcher entry, then a fixed splash activity, then the device home screen. It copies typed
 * extras from the map onto that intent and starts it.
 */
package com.bririrex.app.ui.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;

import com.bririrex.app.sdk.bz.hicar.HicarServiceMgr;
import com.bririrex.app.sdk.utils.VLog;

import java.io.Serializable;
import java.util.Map;

/**
 * 功能描述 : 重启服务
 */
public class RebootService extends Service{
    /**
     * Created in onCreate and reused by onDestroy, so onDestroy needs onCreate to have run first.
     */
    Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
        // Delays the relaunch by 100 ms instead of running it inside onCreate.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                reboot();
                stopSelf();
            }
        },100);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The exit is queued behind the relaunch on the same handler, so the whole process ends
        // with code 0 about a second after the new activity start was issued.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                System.exit(0);
            }
        },1000);
    }

    private void reboot(){
        // Relaunches with no extras.
        reboot(this,null);
        stopSelf();
    }

    /**
     * Starts an activity that takes over the task, with the given values as extras; context must
     * be non-null because its package name and PackageManager are read.
     */
    public static void reboot(Context context, Map<String, Object> params) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String pkgName = context.getPackageName();
        // Restricts resolution to this package, so with ACTION_MAIN plus the LAUNCHER category the
        // intent matches the app's launcher activity.
        intent.setPackage(pkgName);

        if(!isResolveActivity(context,intent)){
            // No component has been set yet, so this logs null.
            String cls = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
            VLog.e("RebootService", "componentName = " + cls + " not found");
            // First fallback: the splash activity class inside the same package, addressed
            // explicitly.
            intent.setComponent(new ComponentName(pkgName, "com.bririrex.app.ui.activity.SplashActivity"));
            if(!isResolveActivity(context,intent)){
                cls = intent.getComponent().getClassName();
                VLog.e("RebootService", "componentName = " + cls + " not found, exit app");
                // Last resort: clears the component and package and swaps LAUNCHER for HOME, so
                // the intent resolves to the device home screen.
                intent.setAction(Intent.ACTION_MAIN);
                intent.setComponent(null);
                intent.setPackage(null);
                // setFlags replaces the flags set above, so NEW_TASK and CLEAR_TOP remain.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.removeCategory(Intent.CATEGORY_LAUNCHER);
                intent.addCategory(Intent.CATEGORY_HOME);
            }
        }

        // Each value is matched against the types in order, so a boxed Integer goes in as an int
        // extra and not as Serializable; null values and unlisted types such as Float or Double
        // are not added.
        if(params != null) {
            //将Map存储的数据放入这个intent
            Object value;
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                value = entry.getValue();
                if(value instanceof Integer){
                    intent.putExtra(entry.getKey(), (int)value);
                }else if(value instanceof Short){
                    intent.putExtra(entry.getKey(), (short)value);
                }else if(value instanceof Long){
                    intent.putExtra(entry.getKey(), (long)value);
                }else if(value instanceof Byte){
                    intent.putExtra(entry.getKey(), (byte)value);
                }else if(value instanceof Boolean){
                    intent.putExtra(entry.getKey(), (boolean)value);
                }else if(value instanceof String){
                    intent.putExtra(entry.getKey(), (String)value);
                }else if(value instanceof Parcelable){
                    intent.putExtra(entry.getKey(), (Parcelable)value);
                }else if(value instanceof Parcelable){
                    intent.putExtra(entry.getKey(), (Parcelable)value);
                }else if(value instanceof Serializable){
                    intent.putExtra(entry.getKey(), (Serializable)value);
                }
            }
        }

        //如果是hicar模式传递参数
        if(HicarServiceMgr.isHiCarMode && HicarServiceMgr.isHicarRunning) {
            // Added only when both HiCar flags are set.
            intent.putExtra("isHiCarMode", true);
        }

        // FLAG_ACTIVITY_NEW_TASK is required here because a service, not an activity, starts the
        // activity.
        context.startActivity(intent);
    }

    private static boolean isResolveActivity(Context context,Intent launchIntent){
        PackageManager packageManager = context.getPackageManager();
        // Flags 0; a null ResolveInfo means no activity matches the intent.
        ResolveInfo resove = packageManager.resolveActivity(launchIntent,0);
        return resove!= null;
    }

    /**
     * Null context is ignored; otherwise starts this service, which triggers the relaunch.
     */
    public static void startRebootService(Context context){
        if(context == null){
            return;
        }
        Intent intent = new Intent(context, RebootService.class);
        context.startService(intent);
    }

    public static void stopRebootService(Context context){
        if(context == null){
            return;
        }
        Intent intent = new Intent(context, RebootService.class);
        context.stopService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
