/*
 * Declares an empty singleton-scoped bean with no fields or methods.
 */
package fr.quavero.trafficalert.managers;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class TrafficServicesOld
{
}
