/*
 * REST contract that fetches the alert list for this app and device as JSON, mapped to AppAlert
 * objects by Jackson. The GET path holds only the query parameters and is appended to the root
 * URL.
 */
package fr.quavero.api.appalerts;

import java.util.List;

import org.androidannotations.rest.spring.annotations.Accept;
import org.androidannotations.rest.spring.annotations.Get;
import org.androidannotations.rest.spring.annotations.Path;
import org.androidannotations.rest.spring.annotations.Rest;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;

@Accept("application/json")
@Rest(converters = { MappingJackson2HttpMessageConverter.class })
public interface DefaultAppAlertsRestClient {
  void setRootUrl(String rootUrl);
  
  // Each {name} placeholder is filled from the @Path parameter of the same name.
  @Get("appPackageName={packageName}&deviceType={deviceType}&deviceVersion={deviceVersion}&language={language}&deviceId={deviceId}&version={version}&versionCode={versionCode}")
  List<AppAlert> getAppAlerts(
      @Path String packageName,
      @Path String deviceType,
      @Path String deviceVersion,
      @Path String language,
      @Path String deviceId,
      @Path String version,
      @Path int versionCode);
}
