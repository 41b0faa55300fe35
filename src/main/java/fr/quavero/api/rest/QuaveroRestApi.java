/*
 * Tracks named background REST tasks and tells observers when each starts or stops. Callers pair
 * addRunningTask with removeRunningTask or cancelTasks using the same id. Every change goes
 * through notifyTaskListeners, which calls the listeners registered for that id and sends three
 * local broadcasts. Subclasses pass their REST client to afterInject so its errors reach a
 * QuaveroRestErrorHandler.
 */
package fr.quavero.api.rest;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import fr.quavero.api.QuaveroAPI;
import fr.quavero.api.object.ObservableObject;
import fr.quavero.api.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.androidannotations.rest.spring.api.RestClientSupport;

@EBean
public class QuaveroRestApi extends ObservableObject
{
	public static final String FALSE = "FALSE";
	public static final String TRUE = "TRUE";

	/**
	 * Runs once when the class loads, before any instance exists.
	 */
	static
	{
		QuaveroAPI.validate();
	}

	public static interface TaskListener
	{
		public void onStateChanged(String taskId, boolean running);
	}

	public static final String EXTRA_TASK_ID = "fr.quavero.api.rest.EXTRA_TASK_ID";
	public static final String EXTRA_RUNNING = "fr.quavero.api.rest.EXTRA_RUNNING";
	public static final String ACTION_TASK_STATE_CHANGED = "fr.quavero.api.rest.ACTION_TASK_STATE_CHANGED";

	@RootContext
	protected Context mContext;

	/**
	 * May hold the same id more than once; each add appends an entry and each remove drops one.
	 */
	private List<String> mRunningTasks;
	/**
	 * Listeners keyed by task id; because each is a set, adding the same listener twice for one id
	 * keeps one copy.
	 */
	private HashMap<String, HashSet<TaskListener>> mTasksListeners;

	public QuaveroRestApi()
	{
		mRunningTasks = new ArrayList<String>();
		mTasksListeners = new HashMap<String, HashSet<TaskListener>>();
	}

	protected void afterInject(RestClientSupport clientSupport)
	{
		if ((clientSupport != null))
		{
			// Default handler when none is given: error bodies are read as plain text.
			afterInject(clientSupport, new StringRestErrorHandler(mContext));
		}
	}

	protected void afterInject(RestClientSupport clientSupport, QuaveroRestErrorHandler<?> errorHandler)
	{
		if ((clientSupport != null) && (errorHandler != null))
		{
			// The handler goes on both sides: the client hands it exceptions through
			// onRestClientExceptionThrown, and the RestTemplate asks it hasError and handleError
			// for each response.
			if (clientSupport instanceof RestClientErrorHandling)
			{
				((RestClientErrorHandling) clientSupport).setRestErrorHandler(errorHandler);
			}
			if (clientSupport instanceof RestClientSupport)
			{
				clientSupport.getRestTemplate().setErrorHandler(errorHandler);
			}
		}
	}

	public void addRunningTask(String taskId, boolean cancelPrevious)
	{
		// Cancelling first clears every entry for this id, so exactly one remains after the add;
		// without it, adding "a" twice leaves ["a","a"].
		if (cancelPrevious)
		{
			cancelTasks(taskId);
		}
		mRunningTasks.add(taskId);
		notifyTaskListeners(taskId, true);
	}

	public void removeRunningTask(String taskId)
	{
		// List.remove(Object) drops only the first matching entry, and the false notification is
		// sent even if no entry was present.
		mRunningTasks.remove(taskId);
		notifyTaskListeners(taskId, false);
	}

	public void removeAllRunningTasks(String taskId)
	{
		// Loops because ids can repeat; each pass sends its own false notification.
		while (mRunningTasks.contains(taskId))
		{
			removeRunningTask(taskId);
		}
	}

	public boolean hasRunningTasks()
	{
		return (mRunningTasks.size() > 0);
	}

	public boolean isTaskRunning(String taskId)
	{
		return (mRunningTasks.contains(taskId));
	}

	public void cancelTasks(String taskId)
	{
		// Passing true lets the executor interrupt tasks with this id that are already running.
		BackgroundExecutor.cancelAll(taskId, true);
		removeAllRunningTasks(taskId);
	}

	public void cancelAllTasks()
	{
		// Iterates over a copy because cancelTasks removes entries from mRunningTasks during the
		// loop.
		for (String taskId : new ArrayList<String>(mRunningTasks))
		{
			cancelTasks(taskId);
		}
	}

	public List<String> getRunningTasks()
	{
		// Returns the internal list itself, not a copy.
		return mRunningTasks;
	}

	public List<String> getRunningTasks(final String... ids)
	{
		return CollectionUtils.findAll(getRunningTasks(), new CollectionUtils.Predicator<String>()
		{
			@Override
			public boolean evaluate(String oTaskId)
			{
				boolean evaluate;
				evaluate = false;
				for (String taskId : ids)
				{
					// TextUtils.equals treats two nulls as equal, so a null id matches a null
					// entry.
					if (TextUtils.equals(oTaskId, taskId))
					{
						evaluate = true;
						break;
					}
				}
				return evaluate;
			}
		});
	}

	public void addTaskListener(String taskId, TaskListener taskListener)
	{
		HashSet<TaskListener> taskListeners = mTasksListeners.get(taskId);
		if (taskListeners == null)
		{
			taskListeners = new HashSet<TaskListener>();
		}
		taskListeners.add(taskListener);
		mTasksListeners.put(taskId, taskListeners);
	}

	public void removeTaskListener(TaskListener taskListener)
	{
		// Removes the listener under every task id; emptied sets stay in the map.
		for (HashSet<TaskListener> taskListeners : mTasksListeners.values())
		{
			if (taskListeners.contains(taskListener))
			{
				taskListeners.remove(taskListener);
			}
		}
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	public <T> void notifyTaskListeners(String taskId, boolean running)
	{
		HashSet<TaskListener> taskListeners = mTasksListeners.get(taskId);
		if (taskListeners != null)
		{
			for (TaskListener taskListener : taskListeners)
			{
				taskListener.onStateChanged(taskId, running);
			}
		}
		// Receivers must register these exact action strings. When running is true, this one is
		// ACTION_TASK_STATE_CHANGED + taskId + "TRUE". Only the third broadcast carries the task id
		// as an extra.
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(ACTION_TASK_STATE_CHANGED + taskId + ((running)
				? TRUE
				: FALSE)));
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(ACTION_TASK_STATE_CHANGED + taskId).putExtra(EXTRA_RUNNING, running));
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(ACTION_TASK_STATE_CHANGED).putExtra(EXTRA_TASK_ID, taskId).putExtra(EXTRA_RUNNING,
				running));
	}
}
