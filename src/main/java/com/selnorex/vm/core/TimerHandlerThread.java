/*
 * A named HandlerThread that also serves as a Handler.Callback whose handleMessage marks every
 * message as handled.
 */
package com.selnorex.vm.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public class TimerHandlerThread extends HandlerThread implements Handler.Callback
{
	public TimerHandlerThread(String name, long period)
	{
		super(name);
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		return true;
	}
}
