/*
 * Subclass of QuaveroRestApi that supplies the Context and makes task notifications run on the
 * main thread; getInstance_ builds a new instance on each call rather than sharing one.
 */
package fr.quavero.api.rest;

import android.content.Context;
import android.os.Looper;

import org.androidannotations.api.UiThreadExecutor;

public final class QuaveroRestApi_ extends QuaveroRestApi
{
	private Context context_;

	private QuaveroRestApi_(Context context)
	{
		context_ = context;
		init_();
	}

	public static QuaveroRestApi_ getInstance_(Context context)
	{
		return new QuaveroRestApi_(context);
	}

	private void init_()
	{
		mContext = context_;
	}

	public void rebind(Context context)
	{
		context_ = context;
		init_();
	}

	@Override
	public <T> void notifyTaskListeners(final String taskId, final boolean running)
	{
		// On the main thread it runs at once; otherwise it is posted with zero delay, so listener
		// callbacks and broadcasts always happen on the main thread.
		if (Thread.currentThread() == Looper.getMainLooper().getThread())
		{
			super.notifyTaskListeners(taskId, running);
		}
		else
		{
			UiThreadExecutor.runTask("", new Runnable()
			{
				@Override
				public void run()
				{
					QuaveroRestApi_.super.notifyTaskListeners(taskId, running);
				}
			}, 0L);
		}
	}
}
