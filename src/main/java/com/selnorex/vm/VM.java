/*
 * Holds the single static runtime that hosts one MIDlet inside an Android activity. init builds
 * the screen, record store, media, resource and property managers and the Display, and must run
 * before any getter or setter here is used. loadApp then stores the MIDlet. The activity forwards
 * its lifecycle, key and touch events to the static on* methods, which do nothing while no MIDlet
 * is loaded. The lifecycle and key forwarders print any exception instead of rethrowing it.
 */
package com.selnorex.vm;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.selnorex.vm.core.MediaManager;
import com.selnorex.vm.core.PropertyManager;
import com.selnorex.vm.core.RMSManager;
import com.selnorex.vm.core.ResourceManager;
import com.selnorex.vm.core.ScreenManager;

import j2me.sample.J2MESampleActivity;

import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class VM {
	
	/**
	 * Set by loadApp and cleared only by exit. While it is null, every lifecycle and input
	 * forwarder below does nothing.
	 */
	private static MIDlet midlet;
	
	// 软键盘
	public static int soft_LeftKey = -6;
	/**
	 * J2ME codes reported for the two soft keys. They are public and mutable, and CanvasImpl reads
	 * them on each key event, so reassigning them remaps the L and R keys.
	 */
	public static int soft_RightKey = -7;
	
	// 系统模块
	static Activity activity;
	static ResourceManager resourceManager;
	static ScreenManager screenManager;
	static RMSManager rmsManager;
	static Display display;
	static PropertyManager propertyManager;
	static MediaManager mediaManager;
	
	/**
	 * Full shutdown: stops media, destroys the MIDlet, and clears it so later lifecycle calls are
	 * ignored, then notifies the host activity. The cast requires init to have been given that
	 * activity class.
	 */
	public static void exit(){
		if(midlet != null){
			try {
				mediaManager.onDestroy();
				midlet.destroyApp_VM();
				midlet = null;
				((J2MESampleActivity)activity).onVMDestroyed();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static Activity getActivity(){
		return activity;
	}
	
	public static String getAppProperty(String _key){
		return propertyManager.get(_key);
	}

	public static Display getDisplay(){
		return display;
	}
	
	public static MediaManager getMediaManager(){
		return mediaManager;
	}
	
	private static Hashtable attrHash;
	/**
	 * Answers system properties from a fixed table that is built on the first call. Unknown keys
	 * yield an empty string instead of null, so callers need no null check.
	 */
	public static String getProperty(String _key){
		
		if(attrHash == null){
			attrHash = new Hashtable();
			attrHash.put("microedition.platform", "Nokia N97");
			attrHash.put("microedition.locale", "en");
			attrHash.put("fileconn.dir.photos", "file://sdcard");
			attrHash.put("IMEI", "19840702");
		}
		
		String _v = (String) attrHash.get(_key);
		if(_v == null) _v = "";
		return _v;
	}
	public static PropertyManager getPropertyManager(){
		return propertyManager;
	}
	
	public static RMSManager getRMSManager(){
		return rmsManager;
	}

	public static InputStream getResourceAsStream(Class _clazz, String _resName) {
		return resourceManager.open(_clazz, _resName);
	}
	
	public static ResourceManager getResourceManager(){
		return resourceManager;
	}

	public static ScreenManager getScreenManager() {
		return screenManager;
	}

	public static View getView(){
		return getScreenManager().getView();
	}
	
	/**
	 * Must come before every other call here, since each getter, setter and forwarder reads the
	 * objects created below. The screen manager is created first and sized with the visible size
	 * and scale factors.
	 */
	public static void init(Activity _activity,int _showWidth, int _showHeight, float _scaleX, float _scaleY){
		activity = _activity;
		screenManager = new ScreenManager(activity);
		screenManager.init(_showWidth, _showHeight, _scaleX, _scaleY);
		rmsManager = new RMSManager();
		mediaManager = new MediaManager();
		resourceManager = new ResourceManager();
		propertyManager = new PropertyManager();
		display = new Display();
	}
	
	public static void loadApp(MIDlet _midlet){
		midlet = _midlet;
	}
	
	/**
	 * Creates the MIDlet by reflection, which needs a public no-argument constructor. Any failure,
	 * such as an unknown class or one that is not a MIDlet, is printed and returns false, and any
	 * MIDlet loaded earlier stays in place.
	 */
	public static boolean loadApp(String _className){
		boolean rlt = false;
		try {
			Class clazz = Class.forName(_className);
			midlet = (MIDlet) clazz.newInstance();
			rlt = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rlt;
	}
	
	/**
	 * Unlike exit, this keeps the MIDlet reference, so later events still reach it.
	 */
	public static void onDestroy(){
		if(midlet != null){
			try {
				mediaManager.onDestroy();
				midlet.destroyApp_VM();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void onKeyEvent(int KeyCode, int Action){
		if(midlet != null){
			try {
				VM.getDisplay().onKeyEvent(KeyCode, Action);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void onPause(){
		if(midlet != null){
			try {
				mediaManager.onPause();
				midlet.pauseApp_VM();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Resumes media before restarting the app, whereas onStart only restarts the app.
	 */
	public static void onResume(){
		if(midlet != null){
			try {
				mediaManager.onResume();
				midlet.startApp_VM();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void onStart(){
		if(midlet != null){
			try {
				midlet.startApp_VM();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Always returns false, whether or not the event was forwarded.
	 */
	public static boolean onTouchEvent(MotionEvent e){
		if(midlet != null){
			VM.getDisplay().onTouchEvent(e);
		}
		return false;
	}
	
	/**
	 * These setters reach the managers through the getters, so init must have run first.
	 */
	public static void setMediaCachePath(String _path){
		getMediaManager().setMediaCachePath(_path);
	}
	
	public static void setProperty(String _key, String _value){
		getPropertyManager().set(_key, _value);
	}
	
	public static void setResPath(String _path){
		getResourceManager().setResPath(_path);
	}
	
	public static void setRmsPath(String _path){
		getRMSManager().setRmsPath(_path);
	}
	
}
