/*
 * Implements the alerts client with a Spring RestTemplate that sends one GET request and reads a
 * JSON array back as a list of AppAlert. The request URL is the root URL followed directly by the
 * query template. setRootUrl must be called first, because the root URL starts out empty.
 */
package fr.quavero.api.appalerts;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.rest.spring.annotations.Accept;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

@Accept("application/json")
public final class DefaultAppAlertsRestClient_
    implements DefaultAppAlertsRestClient {
  private String rootUrl;
  private RestTemplate restTemplate;

  public DefaultAppAlertsRestClient_(Context context) {
    rootUrl = "";
    restTemplate = new RestTemplate();
    // Removing the default converters leaves Jackson as the only one, so the response must be JSON
    // that maps to AppAlert.
    restTemplate.getMessageConverters().clear();
    restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
  }

  @Override
  public void setRootUrl(String rootUrl) {
    this.rootUrl = rootUrl;
  }

  @Override
  public List<AppAlert> getAppAlerts(String packageName, String deviceType, String deviceVersion,
      String language, String deviceId, String version, int versionCode) {
    HttpHeaders httpHeaders = new HttpHeaders();
    httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
    HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
    // Map keys must match the {name} placeholders in the template; RestTemplate expands and
    // URL-encodes each value, and versionCode goes in as its decimal text.
    HashMap<String, Object> urlVariables = new HashMap<String, Object>();
    urlVariables.put("deviceType", deviceType);
    urlVariables.put("language", language);
    urlVariables.put("packageName", packageName);
    urlVariables.put("deviceVersion", deviceVersion);
    urlVariables.put("deviceId", deviceId);
    urlVariables.put("version", version);
    urlVariables.put("versionCode", versionCode);
    // The anonymous ParameterizedTypeReference keeps the List<AppAlert> element type, so Jackson
    // builds AppAlert objects rather than maps.
    ResponseEntity<List<AppAlert>> responseEntity = restTemplate.exchange(rootUrl.concat("appPackageName={packageName}&deviceType={deviceType}&deviceVersion={deviceVersion}&language={language}&deviceId={deviceId}&version={version}&versionCode={versionCode}"), HttpMethod.GET, requestEntity, new ParameterizedTypeReference<List<AppAlert>>() {
    }, urlVariables);
    return responseEntity.getBody();
  }
}
