/*
 * Unchecked REST failure carrying an HTTP status next to its message and optional cause.
 */
package fr.quavero.api.rest;

import org.springframework.core.NestedRuntimeException;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.RestClientException;

public class QuaveroRestException extends RuntimeException
{
	private static final long serialVersionUID = 5469952624243288101L;
	
	private HttpStatus mStatus;

	public QuaveroRestException(QuaveroRestException ex)
	{
		// A null ex gives 408 and a null message; otherwise the status is copied and ex.toString()
		// becomes the message, without ex being chained as the cause.
		this((ex != null) ? ex.getStatus() : HttpStatus.REQUEST_TIMEOUT, (ex != null) ? ex.toString() : null);
	}

	public QuaveroRestException(String message, QuaveroRestException ex)
	{
		this((ex != null) ? ex.getStatus() : HttpStatus.REQUEST_TIMEOUT, message);
	}

	public QuaveroRestException(HttpStatus status, String message)
	{
		// A null third argument fits both three-argument constructors, so Java picks the more
		// specific RestClientException one.
		this(status, message, null);
	}
	
	public QuaveroRestException(HttpStatus status, String message, RestClientException throwable)
	{
		super(message, throwable);
		
		this.mStatus = status;
	}
	
	public QuaveroRestException(HttpStatus status, String message, NestedRuntimeException throwable)
	{
		super(message, throwable);
		
		this.mStatus = status;
	}

	public HttpStatus getStatus()
	{
		return mStatus;
	}
}
