/*
 * Base for error handlers that decode JSON error bodies with Jackson into a message class chosen
 * by the subclass, which must pass that class to afterInject before any error is handled.
 */
package fr.quavero.api.rest;

import android.content.Context;

import org.androidannotations.annotations.EBean;
import org.springframework.http.MediaType;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;

@EBean(scope = EBean.Scope.Singleton)
public abstract class JsonRestErrorHandler<T> extends QuaveroRestErrorHandler<T>
{
	public JsonRestErrorHandler(Context context)
	{
		super(context);
	}

	protected void afterInject(Class<T> messageClass)
	{
		super.afterInject(MediaType.APPLICATION_JSON, new MappingJackson2HttpMessageConverter(), messageClass);
	}
}
