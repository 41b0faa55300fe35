/*
 * Spring response error handler that decides which HTTP responses are errors and turns them into
 * QuaveroRestException. afterInject must run first to set the expected media type and, when a
 * converter and class are given, the extractor that parses the error body into T. handleError and
 * onRestClientExceptionThrown both lead into onException, whose default throws; subclasses
 * override it to use the parsed body.
 */
package fr.quavero.api.rest;

import android.content.Context;

import fr.quavero.api.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.HttpMessageConverterExtractor;

@EBean(scope = EBean.Scope.Singleton)
public abstract class QuaveroRestErrorHandler<T> extends DefaultResponseErrorHandler implements RestErrorHandler
{
	@RootContext
	Context mContext;
	
	/**
	 * Only responses whose Content-Type equals this are parsed; MediaType equality also compares
	 * parameters, so text/plain;charset=UTF-8 does not match text/plain.
	 */
	private MediaType mMediaType;
	private List<HttpMessageConverter<?>> mMessageConverters;
	private HttpMessageConverterExtractor<T> mMessageExtractor;

	public QuaveroRestErrorHandler(Context context)
	{
		this.mMessageConverters = new ArrayList<HttpMessageConverter<?>>();
		this.mContext = context;
	}

	protected void afterInject(MediaType messageMediaType, HttpMessageConverter<?> messageConverter, Class<T> messageClass)
	{
		this.mMediaType = messageMediaType;

		// Without both a converter and a class there is no extractor, so bodies cannot be parsed
		// into T.
		if ((messageConverter != null) && (messageClass != null))
		{
			mMessageConverters = new ArrayList<HttpMessageConverter<?>>();
			mMessageConverters.add(messageConverter);

			mMessageExtractor = new HttpMessageConverterExtractor<T>(messageClass, mMessageConverters);
		}
		else
		{
			mMessageConverters = new ArrayList<HttpMessageConverter<?>>();
			mMessageExtractor = null;
		}
	}

	@Override
	public boolean hasError(ClientHttpResponse response) throws IOException
	{
		boolean hasError;
		HttpStatus statusCode;
		boolean clientHttpError;
		boolean serverHttpError;

		hasError = false;

		statusCode = response.getStatusCode();

		// Only 4xx and 5xx count: 404 and 503 both return true, while 302 returns false.
		clientHttpError = (statusCode.series() == HttpStatus.Series.CLIENT_ERROR);
		serverHttpError = (statusCode.series() == HttpStatus.Series.SERVER_ERROR);

		hasError = (clientHttpError || serverHttpError);

		return hasError;
	}

	@Override
	public void handleError(ClientHttpResponse response) throws IOException
	{
		T cause;
		MediaType responseType;

		responseType = response.getHeaders().getContentType();

		if ((mMediaType != null) && (responseType != null) && mMediaType.equals(responseType))
		{
			cause = mMessageExtractor.extractData(response);
			// Every error carries the response status and the localized NetworkError text; only a
			// matching content type also passes the parsed body.
			onException(new QuaveroRestException(response.getStatusCode(), mContext.getString(R.string.NetworkError)), cause);
		}
		else
		{
			onException(new QuaveroRestException(response.getStatusCode(), mContext.getString(R.string.NetworkError)));
		}
	}

	@Override
	public void onRestClientExceptionThrown(NestedRuntimeException e)
	{
		// Any exception the client reports becomes status 408 REQUEST_TIMEOUT, with the original
		// kept as the cause.
		onException(new QuaveroRestException(HttpStatus.REQUEST_TIMEOUT, mContext.getString(R.string.NetworkError), e));
	}

	protected void onException(QuaveroRestException exception)
	{
		onException(exception, null);
	}

	protected void onException(QuaveroRestException exception, T cause)
	{
		// The default rethrows and ignores the body; overriders decide what to throw.
		throw exception;
	}
}
