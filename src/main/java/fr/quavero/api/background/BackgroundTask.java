/*
 * Empty public class; it declares no fields, constructors or methods.
 */
package fr.quavero.api.background;

public class BackgroundTask {

}
