/*
 * Error handler that reads text/plain error bodies as a String and rethrows with that text as the
 * message.
 */
package fr.quavero.api.rest;

import android.content.Context;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.springframework.http.MediaType;
import org.springframework.http.converter.StringHttpMessageConverter;

@EBean(scope = EBean.Scope.Singleton)
public class StringRestErrorHandler extends QuaveroRestErrorHandler<String>
{
	public StringRestErrorHandler(Context context)
	{
		super(context);

		// Called here so that instances built with new, as in QuaveroRestApi, are configured
		// without injection.
		afterInject();
	}

	@AfterInject
	protected void afterInject()
	{
		super.afterInject(MediaType.TEXT_PLAIN, new StringHttpMessageConverter(), String.class);
	}

	@Override
	protected void onException(QuaveroRestException exception, String cause)
	{
		// Keeps the status; cause is null for non-text responses and client exceptions, which
		// gives a null message.
		throw new QuaveroRestException(cause, exception);
	}
}
